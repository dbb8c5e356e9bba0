/*
 * Edits the encoding and font settings held in app.store through four exclusive choice groups
 * and a text field, each preselected from the stored values. Save copies the selections into
 * store, persists and reloads them, and closes the form. Preview puts the selections into
 * store temporarily, keeping the old values aside, and shows sample texts decoded with them.
 * Ok on that preview puts the old values back and returns here, so Ok is only meaningful after
 * Preview.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FontConfigForm extends Form implements CommandListener
{
	private Motra app;

	private static final String UNICODE_LABEL = "Unicode";
	private static final String DEFAULT_DEVICE_LABEL = "Default Device";
	private static final String CUSTOM_ENCODING_LABEL = "Custom Encoding";

	private static final String LARGE_LABEL = "Large";
	private static final String MEDIUM_LABEL = "Medium";
	private static final String SMALL_LABEL = "Small";

	private static final String MONOSPACE_LABEL = "Monospace";
	private static final String PROPORTIONAL_LABEL = "Propotional";
	private static final String SYSTEM_LABEL = "System";

	private static final String PLAIN_LABEL = "Plain";
	private static final String BOLD_LABEL = "Bold";
	private static final String ITALIC_LABEL = "Italic";
	
	/**
	 * Store font configuration while application is not using it
	 */
	private int savedFontType;
	private int savedFontSize;
	private int savedFontStyle;
	private int savedEncoding;
	private String savedCustomEncoding;
	
	private ChoiceGroup encodingGroup = null;
	private ChoiceGroup fontSizeGroup = null;
	private ChoiceGroup fontTypeGroup = null;
	private ChoiceGroup fontStyleGroup = null;
	private TextField customEncodingField = null;
	/**
	 * Created afresh on every Preview and dropped again on Ok.
	 */
	private TextViewCanvas previewScreen = null;

	private Command saveCommand = new Command("Save", Command.SCREEN, 1);
	private Command previewCommand = new Command("Preview", Command.SCREEN, 2);
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 3);
	private Command okCommand = new Command("Ok", Command.SCREEN, 4);

	public FontConfigForm(Motra parent)
	{
		super("Configuration");
		this.app = parent;
		
		// Encoding
		encodingGroup = new ChoiceGroup("Encoding", Choice.EXCLUSIVE);
		encodingGroup.append(UNICODE_LABEL, null);
		encodingGroup.append(DEFAULT_DEVICE_LABEL, null);
		encodingGroup.append(CUSTOM_ENCODING_LABEL, null);
		// The stored mode is used directly as a list index, so it must be 0, 1 or 2 in the append
		// order above; the same holds for the other three groups.
		encodingGroup.setSelectedIndex(app.store.encodingMode, true);
		append(encodingGroup);

		// At most 10 characters can be entered.
		customEncodingField = new TextField("Custom Encoding", app.store.customEncoding, 10, TextField.URL);
		append(customEncodingField);

		// Font size
		fontSizeGroup = new ChoiceGroup("Font Size", Choice.EXCLUSIVE);
		fontSizeGroup.append(LARGE_LABEL, null);
		fontSizeGroup.append(MEDIUM_LABEL, null);
		fontSizeGroup.append(SMALL_LABEL, null);
		fontSizeGroup.setSelectedIndex(app.store.fontSize, true);
		append(fontSizeGroup);

		// Font type
		fontTypeGroup = new ChoiceGroup("Font Type", Choice.EXCLUSIVE);
		fontTypeGroup.append(MONOSPACE_LABEL, null);
		fontTypeGroup.append(PROPORTIONAL_LABEL, null);
		fontTypeGroup.append(SYSTEM_LABEL, null);
		fontTypeGroup.setSelectedIndex(app.store.fontFace, true);
		append(fontTypeGroup);

		// Font style
		fontStyleGroup = new ChoiceGroup("Font Style", Choice.EXCLUSIVE);
		fontStyleGroup.append(PLAIN_LABEL, null);
		fontStyleGroup.append(BOLD_LABEL, null);
		fontStyleGroup.append(ITALIC_LABEL, null);
		fontStyleGroup.setSelectedIndex(app.store.fontStyle, true);
		append(fontStyleGroup);

		addCommand(saveCommand);
		addCommand(previewCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if (c == saveCommand) {
			app.store.encodingMode = encodingGroup.getSelectedIndex();
			app.store.customEncoding = customEncodingField.getString().trim();
			app.store.fontFace = fontTypeGroup.getSelectedIndex(); 
			app.store.fontSize = fontSizeGroup.getSelectedIndex();
			app.store.fontStyle = fontStyleGroup.getSelectedIndex();
			// The value 5 is passed as is to saveRecord, together with this form.
			app.store.saveRecord(5, this);

			// With the groups nulled, a later Preview fails the fontSizeGroup check and falls
			// through to the last branch, which only closes the form.
			encodingGroup = null;
			fontSizeGroup = null;
			fontTypeGroup = null;
			fontStyleGroup = null;

			app.store.reloadSavedData();
			app.closeConfigure();
		} else if (c == previewCommand && fontSizeGroup != null) {
			// The current values are kept before being overwritten, so that Ok can restore them
			// after the preview.
			savedFontType = app.store.fontFace;
			savedFontSize = app.store.fontSize;
			savedFontStyle = app.store.fontStyle;
			savedEncoding = app.store.encodingMode;
			savedCustomEncoding = app.store.customEncoding;

			app.store.fontFace = fontTypeGroup.getSelectedIndex(); 
			app.store.fontSize = fontSizeGroup.getSelectedIndex();
			app.store.fontStyle = fontStyleGroup.getSelectedIndex();
			app.store.encodingMode = encodingGroup.getSelectedIndex();
			app.store.customEncoding = customEncodingField.getString().trim();

			// The encoding was assigned above before readResource runs, because readResource
			// decodes with store.getEncoding(), so the samples appear in the chosen encoding.
			final String text = "(Western) "+readResource("smp_en.png")+
			" (Simplified and Traditional Chinese) "+readResource("smp_ch1.png")+" "+readResource("smp_ch2.png")+
			" (Japanese) "+ readResource("smp_ja.png") + 
			" (Korea) "+ readResource("smp_ko.png")+
			" (Arabic) " + readResource("smp_ar.png");

			// The form listens to the preview's commands, so Ok arrives back in this method.
			previewScreen = new TextViewCanvas(app, "Preview", text);
			previewScreen.addCommand(okCommand);
			previewScreen.setCommandListener(this);
			app.display.setCurrent(previewScreen);
		} else if (c == okCommand) {
			// Restore saved settings
			app.store.fontFace = savedFontType;
			app.store.fontSize = savedFontSize;
			app.store.fontStyle = savedFontStyle;
			app.store.encodingMode = savedEncoding;
			app.store.customEncoding = savedCustomEncoding;

			previewScreen = null;
			app.display.setCurrent(this);
		} else {
			app.closeConfigure();
		}
	}

	/**
	 * Reads a bundled resource as characters in the current encoding, skipping its first character
	 * and dropping every zero character; any IOException yields a fixed message instead. The
	 * resource stream is closed either way.
	 */
	private String readResource(String filename)
	{
		String s;
		InputStream f = null;
		try {
			f = getClass().getResourceAsStream(filename);
			InputStreamReader r = new InputStreamReader(f, app.store.getEncoding());
			StringBuffer sb = new StringBuffer();
			r.skip(1);
			int c;

			while ((c = r.read()) != -1) {
				// Zero characters are skipped rather than appended, so a decoded sequence A, 0, B
				// becomes AB.
				if (c == 0)
					continue;

				sb.append((char) c);
			}

			s = sb.toString();
		} catch (IOException e) {
			s = "Could not display.";
		} finally {
			if (f != null) try { f.close(); } catch (IOException e) { }
		}

		return s;
	}
}
