/*
 * Implicit list of the saved-translation slots. Labels are cut to 32 characters plus "..", and the
 * first slot whose label starts with "empty" is preselected. Its caller adds the commands and the
 * listener.
 */
import javax.microedition.lcdui.List;

public final class SaveTranslationList extends List {
	private Motra app;
	
	public SaveTranslationList(Motra app) {
		super("Save Translation", IMPLICIT);
		this.app = app;
		for (int i=1;i <= app.store.savedCount;i++) {
			if (app.store.savedTranslations[i-1].length() > 32) {
				append(app.store.savedTranslations[i-1].substring(0, 32)+"..", null);
			} else append(app.store.savedTranslations[i-1], null);
		}
		for (int i=1;i <= app.store.savedCount;i++) {
			if (getString(i-1).startsWith("empty")) {
				setSelectedIndex(i-1,true);
				break;
			}
		}
	}
}
