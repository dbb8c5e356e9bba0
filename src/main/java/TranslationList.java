/*
 * Implicit list of the store's language names that makes the chosen entry the current language and
 * saves that choice.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class TranslationList extends List implements CommandListener {
	private Motra app;
	private TextViewCanvas textView;
	private Command selectCmd = new Command("Select", Command.SCREEN, 1);
	private Command backCmd = new Command("Back", Command.BACK, 2);

	public TranslationList(Motra app) {
		super("Translation", IMPLICIT);
		this.app = app;
		for (int i=0;i < app.store.langIds.length;i++) {
			append(app.store.langNames[i], null);
			// The highlighted row is the one whose id is store.currentId.
			if (app.store.langIds[i] == app.store.currentId) setSelectedIndex(i, true);
		}
		addCommand(selectCmd);
		addCommand(backCmd);
		setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == selectCmd) { 
			applySelection();
		} else if (cmd == backCmd) {
			app.closeLanguage();
		} else {
			// An implicit list sends its select command when an item is activated; that command
			// arrives here and also applies the choice.
			applySelection();
		}
	}

	private void applySelection() {
		// All four current-language fields are copied from the same index of the parallel language
		// arrays before saveRecord(4) runs.
		app.store.currentCode = app.store.langCodes[getSelectedIndex()];
		app.store.currentName = app.store.langNames[getSelectedIndex()];
		app.store.currentDescription = app.store.langDescriptions[getSelectedIndex()];
		app.store.currentId = app.store.langIds[getSelectedIndex()];
		
		app.store.saveRecord(4, this);
		app.closeLanguage();
	}
}
