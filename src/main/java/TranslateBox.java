/*
 * Text entry screen that sends the typed text to the translation server and leads the user through
 * the result screens. Translate posts a form body through a dedicated HttpRequestThread while a
 * spinner is shown. onResponse then parses the reply and shows either a banner, sponsor text and
 * translation in turn, or the translation directly. From the result view the text can be stored
 * into a chosen saved slot. The ready flag ignores every command except Stop while a request is
 * pending.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TranslateBox extends TextBox implements CommandListener,
		ResponseListener {
	private Motra app;
	private HttpRequestThread requestThread;
	private SpinnerCanvas waitScreen;
	private TextViewCanvas resultView;
	private ImageCanvas bannerScreen;
	private SaveTranslationList saveList;
	private String title;
	private String requestBody = "";
	private boolean ready = true;
	private String translatedText;
	private String sponsorMessage;
	private Image banner = null;
	private Command translateCmd = new Command("Translate", Command.SCREEN, 1);
	private Command backCmd = new Command("Back", Command.BACK, 2);
	private Command stopCmd = new Command("Stop", Command.STOP, 1);
	private Command saveCmd = new Command("Save", Command.SCREEN, 1);
	private Command backFromResultCmd = new Command("Back", Command.BACK, 2);
	private Command replaceCmd = new Command("Replace", Command.OK, 1);
	private Command backFromSaveCmd = new Command("Back", Command.BACK, 2);
	private Command continueBannerCmd = new Command("Continue", Command.SCREEN, 1);
	private Command continueResultCmd = new Command("Continue", Command.SCREEN, 1);

	public TranslateBox(Motra app, String title) {
		super(title, "", 1024, TextField.ANY);
		this.app = app;
		this.title = title;
		addCommand(translateCmd);
		addCommand(backCmd);
		setCommandListener(this);
		waitScreen = new SpinnerCanvas();
		waitScreen.addCommand(stopCmd);
		waitScreen.setCommandListener(this);
		requestThread = new HttpRequestThread(app, waitScreen, this);
		// The worker starts now and waits for work; Back stops it and the spinner's timer, so each
		// open box owns exactly these two threads.
		requestThread.start();
	}

	public void commandAction(Command cmd, Displayable disp) {
		if (ready || cmd == stopCmd) {
			if (cmd == translateCmd) { 
				ready = false;
				app.display.setCurrent(waitScreen);
				// The body carries the typed text, form-encoded, the current language code,
				// store.seed, the MIDlet's appId and store.langCount.
				requestBody = "textarea=" + encodeText(this.getString()) + "&option=" + app.store.currentCode + "&sn=" + app.store.seed+ "&appid=" + String.valueOf(app.appId)+ "&lang=" + String.valueOf(app.store.langCount);
				requestThread.send(app.store.serverUrl + "/handango_conf.php", requestBody);
			} else if (cmd == stopCmd) {
				ready = true;
				// Cancelling returns to the text box at once; the cancelled request sends no
				// callback, whether it then fails or not.
				requestThread.cancel();
				app.display.setCurrent(this);
			} else if (cmd == saveCmd) { 
				saveList = new SaveTranslationList(app);
				saveList.addCommand(replaceCmd);
				saveList.addCommand(backFromSaveCmd);
				saveList.setCommandListener(this);
				app.display.setCurrent(saveList);
			} else if (cmd == backFromResultCmd) {
				resultView = null;
				app.display.setCurrent(this);
			} else if (cmd == replaceCmd) {
				// Entries read "text: translation (title)"; slot i is saved as record 6+i, so slot
				// 2 goes to record 8.
				app.store.savedTranslations[saveList.getSelectedIndex()] = this.getString() + ": " + translatedText + " (" + title + ")";
				app.store.saveRecord(6+saveList.getSelectedIndex(), this);				
				saveList = null;
				app.display.setCurrent(this);
			} else if (cmd == backFromSaveCmd) {
				saveList = null;
				// Returns to the result view that opened the save list.
				app.display.setCurrent(resultView);
			} else if (cmd == backCmd) {
				requestThread.shutdown();
				requestThread = null;
				waitScreen.stopAnimation();
				app.closeTranslate();
			} else if (cmd == continueBannerCmd) {
				bannerScreen = null;
				// Continue on the banner leads to the sponsor text, and continueResultCmd then
				// leads to the translation with Save.
				resultView = new TextViewCanvas(app, "Sponsor message", sponsorMessage);
				resultView.addCommand(continueResultCmd);
				resultView.setCommandListener(this);
				app.display.setCurrent(resultView);
			} else if (cmd == continueResultCmd) {
				resultView = new TextViewCanvas(app, title, translatedText);
				resultView.addCommand(saveCmd);
				resultView.addCommand(backFromResultCmd);
				resultView.setCommandListener(this);
				app.display.setCurrent(resultView);
			}
		}
	}

	/**
	 * Form-encodes text from its bytes in the store's encoding: letters, digits and "-_.*" stay,
	 * a space becomes '+', every other byte %XX. An unsupported encoding leaves the text as it is,
	 * so the request reports that encoding as before.
	 */
	private String encodeText(String text) {
		byte[] bytes;
		try {
			bytes = text.getBytes(app.store.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
				sb.append((char) b);
			} else if (b == ' ') {
				sb.append('+');
			} else {
				sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return sb.toString();
	}

	private int parseLength(byte[] buf, int offset, int count) {
		// Returns -1 when the buffer is too short or the bytes are not a decimal number; "012"
		// parses to 12.
		if (buf == null || buf.length < offset + count) return -1;
		try {
			return Integer.parseInt(new String(buf, offset, count));
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	public void onResponse(byte[] response) {
		// Runs on the worker thread, not on the UI thread.
		System.out.println(new String(response));

		//first 3 byte for pdes
		int pdes_len = parseLength(response, 0, 3);
		System.out.println("pdes");
		System.out.println(pdes_len);

		//next 4 byte for ppng
		int ppng_len = parseLength(response, 3, 4);
		System.out.println("ppng");
		System.out.println(ppng_len);

		//get translation
		System.out.println("response.length");
		System.out.println(response.length);
		System.out.println("7+pdes+ppng");
		System.out.println(7+pdes_len+ppng_len);

		// The layout is a 3-digit description length, a 4-digit banner length, the description,
		// the PNG bytes, then the encoded translation. Header "0050120" puts the translation at
		// offset 7+5+120 = 132.
		if (pdes_len < 0 || ppng_len < 0 || 7+pdes_len+ppng_len > response.length) {
			ready = true;
			translatedText = "ERR:Invalid response from server";
			resultView = new TextViewCanvas(app, title, translatedText);
			resultView.addCommand(backFromResultCmd);
			resultView.setCommandListener(this);
			app.display.setCurrent(resultView);
			return;
		}

		byte[] translationBuf = new byte[response.length-(7+pdes_len+ppng_len)];
		System.arraycopy(response,7+pdes_len+ppng_len,translationBuf,0,response.length-(7+pdes_len+ppng_len));
		String reply = "Unsupport Encoding";
		try {
			reply = new String(translationBuf, app.store.getEncoding());
		}catch (UnsupportedEncodingException ex) {}
		// The translation is split on the NUL character. With more than two fields, all but the
		// last are joined without separators, so fields a, b, c give "ab"; otherwise only the
		// first field is used.
		String[] fields = app.store.split(reply, String.valueOf('\0'));
		if(fields.length>2){
			StringBuffer buff = new StringBuffer();
			for (int j=0;j<fields.length-1;j++){
				buff.append(fields[j]);
			}
			translatedText = buff.toString();
		}else{
			translatedText = fields[0];
		}
		System.out.println(translatedText);

		// Set before the follow-up screens are shown, so their commands are accepted.
		ready = true;

		// The sponsor screen is shown only when both a description and a banner were sent.
		if (pdes_len != 0 && ppng_len != 0) {

			//get and show description + banner image
			byte[] pdesBuf = new byte[pdes_len];
			System.arraycopy(response, 7, pdesBuf, 0, pdes_len);
			// Decoded with the platform default encoding, unlike the translation.
			sponsorMessage = new String(pdesBuf);
			System.out.println(sponsorMessage);

			//get banner image
			byte[] pngBuf = new byte[ppng_len];
			System.arraycopy(response, 7+pdes_len, pngBuf, 0, ppng_len);

			try {
				// A banner that fails to decode leaves banner null, and the banner screen is still
				// shown.
				banner = Image.createImage(pngBuf, 0, pngBuf.length);
			} catch (Exception ex) {
				banner = null;
			}
			System.out.println("banner");

			bannerScreen = new ImageCanvas(banner);
			bannerScreen.addCommand(continueBannerCmd);
			bannerScreen.setCommandListener(this);
			app.display.setCurrent(bannerScreen);
			System.out.println("show banner");
		} else {
			// This result view offers Save and Back, as the one reached through the sponsor
			// screens does.
			resultView = new TextViewCanvas(app, title, translatedText);
			resultView.addCommand(saveCmd);
			resultView.addCommand(backFromResultCmd);
			resultView.setCommandListener(this);
			app.display.setCurrent(resultView);
		}
	}
}
