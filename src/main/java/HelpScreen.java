/*
 * Shows a list of help topics; choosing one opens a TextViewCanvas with that topic's text and a
 * Back command that returns to the list. The Update Lang topic adds Continue, which posts the app
 * id and current language count through an HttpRequestThread while a spinner is shown. onResponse
 * parses the reply, replaces the language table in the shared data store and saves records 2 to 4.
 * The ready flag makes commandAction ignore all input except the spinner's Back from sending until
 * the response has been handled.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Listens for itself, the spinner and every result screen, so commandAction tells them apart only
 * by the command object.
 */
public final class HelpScreen extends List implements CommandListener, ResponseListener {
	private Motra midlet;
	private HttpRequestThread updateClient;
	private SpinnerCanvas progressScreen;
	private TextViewCanvas resultView;
	private Command selectCommand = new Command("Select", Command.SCREEN, 1);
	private Command backCommand = new Command("Back", Command.BACK, 2);
	/**
	 * A separate Back command for result screens, so commandAction can tell it from the list's
	 * Back, which closes help.
	 */
	private Command resultBackCommand = new Command("Back", Command.BACK, 2);
	private Command continueCommand = new Command("Continue", Command.OK, 1);
	private Command progressBackCommand = new Command("Back", Command.BACK, 1);
	private String selectedItem;
	private String helpText;
	/**
	 * False only while an update request is pending; commandAction checks it before handling any
	 * command other than the spinner's Back.
	 */
	private boolean ready = true;

	public HelpScreen(Motra midlet) {
		super("Help", List.IMPLICIT);

		this.midlet = midlet;

		this.append("What is this", null);
		this.append("Language", null);
		this.append("Translate", null);
		this.append("Configure", null);
		this.append("Update Lang", null);		

		this.addCommand(selectCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);

		progressScreen = new SpinnerCanvas();
		progressScreen.addCommand(progressBackCommand);
		progressScreen.setCommandListener(this);

		// The request thread is started once here and reused for every update; the list's Back
		// stops it and the spinner's timer, and drops the reference.
		updateClient = new HttpRequestThread(this.midlet, progressScreen, this);
		updateClient.start();
	}

	public void commandAction(Command c, Displayable d) {
		if (ready || c == progressBackCommand) {
			if (c == selectCommand) {
				showHelpTopic();
			} else if (c == backCommand) {
				ready = true;
				updateClient.shutdown();
				updateClient = null;
				progressScreen.stopAnimation();
				midlet.closeHelp();
			} else if (c == resultBackCommand) {
				midlet.display.setCurrent(this);
				resultView = null;
			} else if (c == continueCommand) {
				// ready is cleared before sending, so further commands except the spinner's Back
				// are ignored until onResponse sets it again.
				ready = false;
				midlet.display.setCurrent(progressScreen);				
				
				// Posts appid and the current lang count as form text, e.g. "appid=7&lang=18", to
				// a fixed script path under the stored serverUrl.
				String langString = "appid="+String.valueOf(midlet.appId)+
					"&lang="+String.valueOf(midlet.store.langCount);				
								 					
				updateClient.send(new StringBuffer().append(midlet.store.serverUrl).append(
						"/handango_upd.php").toString(), langString);
			} else if (c == progressBackCommand) {
				ready = true;
				updateClient.cancel();
				midlet.display.setCurrent(this);
			} else {
				// Other commands, such as the implicit list's select command, also show the
				// selected topic.
				showHelpTopic();
			}
		}
	}

	public void onResponse(byte[] result) {
		String encodingResponse ="Unsupport Encoding";
		try {
			// If the store's encoding is unsupported, the placeholder text stays and is later
			// shown as an error message.
			encodingResponse = new String(result, midlet.store.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			//If the given encoding is not supported
		}

		String response;
		// With more than two '\0' pieces, all but the last are joined without separators;
		// otherwise the first is used, e.g. "OKA:...\0" gives "OKA:..." and an empty last piece.
		String[] items = midlet.store.split(encodingResponse, String.valueOf('\0'));
		
		if (items.length > 2) {
			StringBuffer buffer = new StringBuffer();
			for (int i=0; i<items.length-1; i++) {
				buffer.append(items[i]);
			}
			response = buffer.toString();
		} else {
			response = items[0];
		}		
		
		if (resultView != null) {
			resultView = null;
		}
		// A successful reply is "OKA:", a three-digit count at positions 4 to 6, then the list
		// from position 7, and must be longer than 10 characters; e.g. "OKA:002" followed by two
		// comma-separated entries gives newCount 2.
		if (response.startsWith("OKA:") && response.length()>10) {
		  int newCount = -1;
		  try {
			newCount = Integer.parseInt(response.substring(4,7));
		  } catch (NumberFormatException ex) {
			newCount = -1;
		  }
		  String langStr = response.substring(7, response.length());
		  String[] langItems = midlet.store.split(langStr, ",");
		  // Rejects a non-numeric count or a positive count with fewer list entries; entries
		  // beyond newCount are ignored, and a count of 0 passes and later empties the table.
		  if (newCount < 0 || (newCount > 0 && (langItems == null || langItems.length < newCount))) {
			resultView = new TextViewCanvas(midlet, "Error msg", response);
		  } else if (midlet.store.langCount != newCount) {	  
			int[] ids = new int[newCount];
			String[] codes = new String[newCount];
			String[] names = new String[newCount];
			String[] descriptions = new String[newCount];
			boolean valid = true;
	
			// Entries use id.code.name.description order here; each needs at least four
			// dot-separated parts and a numeric id, and only the first four parts are used. The
			// new arrays are filled aside and reach the store only if every entry passes, so one
			// bad entry leaves the old table intact.
			for (int i = 0; i < newCount; i++) {
				String[] lang = midlet.store.split(langItems[i], ".");
				if (lang == null || lang.length < 4) {
					valid = false;
					break;
				}
				try {
					ids[i] = Integer.parseInt(lang[0]);
				} catch (NumberFormatException ex) {
					valid = false;
					break;
				}
				codes[i] = lang[1];
				names[i] = lang[2];
				descriptions[i] = lang[3];
			}
	
			if (!valid) {
				resultView = new TextViewCanvas(midlet, "Error msg", response);
			} else {
				// Saving records 2, 3 and 4 after the assignment keeps count, table and current
				// language consistent in storage; current stays as it was when the count is 0.
				midlet.store.langCount = newCount;
				midlet.store.langIds = ids;
				midlet.store.langCodes = codes;
				midlet.store.langNames = names;
				midlet.store.langDescriptions = descriptions;
	
				if (newCount > 0) {
					midlet.store.currentId = ids[0];
					midlet.store.currentCode = codes[0];
					midlet.store.currentName = names[0];
					midlet.store.currentDescription = descriptions[0];
				}
	
				midlet.store.saveRecord(2, this);
				midlet.store.saveRecord(3, this);
				midlet.store.saveRecord(4, this);
	
				resultView = new TextViewCanvas(midlet, "Update result",
						"Language entry has already updated.");
			}
		}else {
			resultView = new TextViewCanvas(midlet, "Update result",
					"You are not necessary to update language entry. Your language entry are equal with our server.");
		}
		} else if (response.startsWith("NOT:")) {
			resultView = new TextViewCanvas(midlet, "Update result",
					"You are not necessary to update language entry. Your language entry are equal with our server.");
		} else {
			resultView = new TextViewCanvas(midlet, "Error msg", response);	
		}
		// Every branch above has set resultView, so Back and the listener can be attached
		// unconditionally before ready is restored.
		resultView.addCommand(resultBackCommand);
		resultView.setCommandListener(this);
		midlet.display.setCurrent(resultView);
		ready = true;
	}

	private void showHelpTopic() {
		// Matches the selected list text against the strings appended in the constructor, so
		// renaming an item needs both places changed; only Update Lang gets Continue, which starts
		// the request.
		selectedItem = this.getString(this.getSelectedIndex());

		if (selectedItem.equals("What is this")) {
			helpText = "Circle Translator is multi language translation services which installed in mobile devices." + 
		  " Circle Translator is able to translate sentences, not just individual word." +
		  " This program is created in the hope that it will be useful for many people, especially business people or tourist when traveling to another country, without have to bring a dictionary book or hire professional guidance." +
	        " Currently, Circle Translator supports English, German, Spanish, French, Italian, Portuguese, Japanese, Korean, Simplified Chinese languages." +
	        " Please note that Circle Translator require you to have a live GPRS connection (internet) while the program is working as translations are run on-line.";
			resultView = new TextViewCanvas(midlet, "What is this", helpText);
		} else if (selectedItem.equals("Language")) {
			// Built from the current table each time, so it reflects a completed update.
			helpText = buildLanguageList();
			resultView = new TextViewCanvas(midlet, "Language", helpText);
		} else if (selectedItem.equals("Translate")) {
			helpText = "Use Translate menu to translate sentences. use Set Language menu to choose default translator direction." +
                " You may save your translation result by pressing save, Maximum saved translation is only 10 record, you should choice one of saved translation to replace it with a new ones." +
                " To display your recent saved translation, choose Saved Data from main screen.";
			resultView = new TextViewCanvas(midlet, "Translate", helpText);
		} else if (selectedItem.equals("Configure")) {
			helpText = "Use Configure menu to configure display, such as font size, font type and font style." +
                " This menu also use to setup default character encoding." +
                " Default encoding suggestion is Unicode. With unicode encoding, you can display almost international character." +
                " But the support for Unicode is very dependent on the mobile device target region." +
                " For example, Some Nokia Series 40 for European will display most Latin, Cyrillic, Greek, Hebrew and Arabic characters, But there are no characters for Chinese, Japanese, Korean, Thai, Hindi and they will appear as a small square." + 
	           " For more information please see http://www.translator.example/support_userguide.php in configuration section." +
	           " After configuration selected, you could preview before save as default configuration.";
			resultView = new TextViewCanvas(midlet, "Configure", helpText);
		} else if (selectedItem.equals("Update Lang")) {
			helpText = "This action will check new language entry to our Server. If our server language entry was updated or added, you will get a new ones";
			resultView = new TextViewCanvas(midlet, "Update Lang", helpText);
			resultView.addCommand(continueCommand);
		}
		resultView.addCommand(resultBackCommand);
		resultView.setCommandListener(this);
		midlet.display.setCurrent(resultView);
	}

	/**
	 * Each entry ends with ", " and the last two characters are cut; with a count of 0 this cuts
	 * ": " from the prefix, giving "Available translator".
	 */
	private String buildLanguageList() {
		String list = "Available translator: ";
		for (int i = 0; i < midlet.store.langCount; i++) {
			list += midlet.store.langDescriptions[i] + " (" + midlet.store.langNames[i] +
					"), ";
		}
		return list.substring(0, list.length() - 2);
	}

}
