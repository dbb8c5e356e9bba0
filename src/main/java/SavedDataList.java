/*
 * Lists saved translations with labels cut to 32 characters, and opens the selected one in full in
 * a text viewer.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SavedDataList extends List implements CommandListener {
	private Motra app;
	private TextViewCanvas viewer;
	private Command viewCmd = new Command("View", Command.SCREEN, 1);
	private Command backCmd = new Command("Back", Command.BACK, 2);
	/**
	 * Same label as backCmd but a separate object, so commandAction can tell leaving the viewer
	 * apart from leaving the list.
	 */
	private Command viewerBackCmd = new Command("Back", Command.BACK, 2);

	public SavedDataList(Motra app) {
		super("Saved Data", IMPLICIT);
		this.app = app;
		for (int i=1;i <= app.store.savedCount;i++) {
			if (app.store.savedTranslations[i-1].length() > 32) {
				append(app.store.savedTranslations[i-1].substring(0, 32)+"..", null);
			} else append(app.store.savedTranslations[i-1], null);
		}
		addCommand(viewCmd);
		addCommand(backCmd);
		setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == viewCmd) { 
			openSelected();
		} else if (cmd == backCmd) {
			app.closeSavedData();
		} else if (cmd == viewerBackCmd) {
			app.display.setCurrent(this);
			viewer = null;
		} else {
			// Handles the implicit list's select command, so activating an item opens it the same
			// way View does.
			openSelected();
		}
	}

	private void openSelected() {
		// The full saved string is shown; the row index selects the slot in
		// store.savedTranslations.
		viewer = new TextViewCanvas(app, "Saved Data", app.store.savedTranslations[getSelectedIndex()]);
		viewer.addCommand(viewerBackCmd);
		viewer.setCommandListener(this);
		app.display.setCurrent(viewer);
	}
}
