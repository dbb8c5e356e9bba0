/*
 * Entry point of the MIDlet: it builds the main canvas once, creates the shared TranslatorStore
 * when started, and switches the display between the main canvas and each secondary screen. Every
 * open method builds a fresh screen and shows it. Every matching close method drops that reference
 * and returns to the main canvas, so each visit starts from a newly built screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Motra extends MIDlet {
	protected Display display;
	/**
	 * Created in startApp, not in the constructor. Screens read settings and saved data from it,
	 * so nothing may use it before startApp runs.
	 */
	protected TranslatorStore store;

	private MainCanvas mainCanvas;
	private TranslateBox translateBox;
	private TranslationList translationList;
	private FontConfigForm configureScreen;
	private HelpScreen helpScreen;
	private SavedDataList savedDataList;

	protected String version = "2.0";

	/**
	 * Sent as the appid form field with each translation request.
	 */
	protected int appId = 1;

	public Motra() {
		mainCanvas = new MainCanvas(this);
	}

	protected void startApp() throws MIDletStateChangeException {
		display = Display.getDisplay(this);
		display.setCurrent(mainCanvas);
		store = new TranslatorStore(this);
		store.loadSettings(mainCanvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	protected void openTranslate() {
		translateBox = new TranslateBox(this, store.currentName);
		display.setCurrent(translateBox);
	}

	protected void openLanguage() {
		translationList = new TranslationList(this);
		display.setCurrent(translationList);
	}

	protected void openConfigure() {
		configureScreen = new FontConfigForm(this);
		display.setCurrent(configureScreen);
	}

	protected void openHelp() {
		helpScreen = new HelpScreen(this);
		display.setCurrent(helpScreen);
	}

	protected void openSavedData() {
		savedDataList = new SavedDataList(this);
		display.setCurrent(savedDataList);
	}

	protected void exit() {
		try {
			// destroyApp is empty, so exiting only signals the platform through notifyDestroyed.
			destroyApp(false);
			notifyDestroyed();
		} catch (MIDletStateChangeException ex) {
		}
	}

	protected void closeTranslate() {
		translateBox = null;
		display.setCurrent(mainCanvas);
	}

	protected void closeLanguage() {
		translationList = null;
		display.setCurrent(mainCanvas);
	}

	protected void closeConfigure() {
		configureScreen = null;
		display.setCurrent(mainCanvas);
	}

	protected void closeHelp() {
		helpScreen = null;
		display.setCurrent(mainCanvas);
	}

	protected void closeSavedData() {
		savedDataList = null;
		display.setCurrent(mainCanvas);
	}
}
