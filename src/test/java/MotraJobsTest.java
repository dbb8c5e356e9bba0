/*
 * One short test a job, each through the screens and commands a user reaches from the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Each test drives one menu job from the main screen of a fresh app.
 */
public class MotraJobsTest extends MotraHarness {

	@Test
	public void startShowsMainScreenAndKeepsTheStore() throws Exception {
		assertTrue(current() instanceof MainCanvas);
		// A fresh store holds 15 records: record 4 is the current language as code, name,
		// description and id, and records 6 to 15 are the ten saved slots, "empty 1" to "empty
		// 10".
		assertEquals(15, recordCount());
		assertEquals("en|de;Eng-German;English-German;0;", record(4));
		assertEquals("empty 10", record(15));

		// A second store reading the same records returns false from loadSettings, the answer for
		// a store that needed no rebuild, and gets the same seed, count and names.
		TranslatorStore later = new TranslatorStore(app);
		assertFalse(later.loadSettings((MainCanvas) current()));
		assertEquals(app.store.seed, later.seed);
		assertEquals(18, later.langCount);
		assertEquals("Chi Simp-Eng", later.langNames[17]);
		assertEquals("empty 1", later.savedTranslations[0]);
	}

	/** Types text in the Translate box and sends it; the server answers with reply. */
	private void translate(String text, byte[] reply) throws Exception {
		// serve() points the store at the local server before the Translate box opens.
		serve(reply);
		fire("Translate");
		send((TextBox) shown("Eng-German"), text);
	}

	@Test
	public void translateSendsTheTextAndShowsTheTranslation() throws Exception {
		translate("hello", "0000000hallo\0".getBytes("UTF-8"));
		waitFor(() -> current() instanceof TextViewCanvas);
		assertEquals("hallo", text(current()));
		assertEquals("Save Back", labels(current()));
		// The form fields carry the text, the current code, the store's seed, appid 1, and the
		// table size 18 as lang.
		assertEquals("/handango_conf.php?textarea=hello&option=en|de&sn=" + app.store.seed + "&appid=1&lang=18",
				requestBody);
		// The box's request thread is kept here to check that it ends once Back leaves the box for
		// the main screen.
		Thread worker = (Thread) get(get(app, "translateBox"), "requestThread");
		fire("Back");
		waitFor(() -> current() instanceof TranslateBox);
		send((TextBox) current(), "fish & chips = 100% café");
		waitFor(() -> current() instanceof TextViewCanvas);
		// Form encoding turns spaces into "+", turns "&", "=" and "%" into %26, %3D and %25, and
		// turns "é" into its two UTF-8 bytes %C3%A9; "|" in the option is sent as is.
		assertTrue(requestBody, requestBody.startsWith("/handango_conf.php?textarea=fish+%26+chips+%3D+100%25+caf%C3%A9&option=en|de&"));
		fire("Back");
		waitFor(() -> current() instanceof TranslateBox);
		fire("Back");
		waitFor(() -> current() instanceof MainCanvas && !worker.isAlive());
	}

	@Test
	public void sponsoredTranslateShowsBannerThenSponsorThenTranslation() throws Exception {
		byte[] png = getClass().getResourceAsStream("/logo.png").readAllBytes();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// The reply header is a 3-digit description length, 005 for "Ads!!", then the banner
		// length in 4 digits, so a 1234-byte logo gives "0051234"; the description, the PNG bytes
		// and the NUL-ended translation follow.
		reply.write(("005" + String.format("%04d", png.length) + "Ads!!").getBytes("UTF-8"));
		reply.write(png);
		reply.write("hallo\0".getBytes("UTF-8"));

		translate("hello", reply.toByteArray());
		// The banner is shown first, then the sponsor text, then the translation under the
		// language name.
		waitFor(() -> current() instanceof ImageCanvas);
		assertTrue(get(current(), "image") != null);
		fire("Continue");
		assertEquals("Ads!!", text(shown("Sponsor message")));
		fire("Continue");
		assertEquals("hallo", text(shown("Eng-German")));
		assertEquals("Save Back", labels(current()));
	}

	@Test
	public void stopLeavesThePendingRequestWithoutResult() throws Exception {
		// The held reply arrives after Stop, and the box staying current shows it is not
		// displayed.
		hold = new CountDownLatch(1);
		translate("hello", "0000000hallo\0".getBytes("UTF-8"));
		waitFor(() -> current() instanceof SpinnerCanvas && requestBody != null);
		fire("Stop");
		TextBox box = (TextBox) shown("Eng-German");
		hold.countDown();
		Thread.sleep(500);
		assertSame(box, current());
	}

	@Test
	public void saveStoresTheTranslationInTheFirstEmptySlot() throws Exception {
		// Slot 0 is taken, so the slot list opens on slot 1; Replace writes "text: translation
		// (name)" into that slot and into record 7, because slots start at record 6.
		app.store.savedTranslations[0] = "kept: behalten (Eng-German)";
		translate("hello", "0000000hallo\0".getBytes("UTF-8"));
		waitFor(() -> current() instanceof TextViewCanvas);
		fire("Save");
		List slots = (List) shown("Save Translation");
		assertEquals(1, slots.getSelectedIndex());
		fire("Replace");
		shown("Eng-German");
		assertEquals("hello: hallo (Eng-German)", app.store.savedTranslations[1]);
		assertEquals("hello: hallo (Eng-German)", record(7));
	}

	@Test
	public void savedDataListsShortLabelsAndViewsTheWholeText() {
		String saved = "good morning: guten Morgen (Eng-German)";
		app.store.savedTranslations[2] = saved;
		fire("Saved Data");
		List list = (List) shown("Saved Data");
		// A long label is cut to 32 characters and ends with "..".
		assertEquals(saved.substring(0, 32) + "..", list.getString(2));
		choose(2, "View");
		waitFor(() -> current() instanceof TextViewCanvas);
		assertEquals(saved, text(current()));
	}

	@Test
	public void setLanguageMakesTheChoiceCurrentAndKeepsIt() throws Exception {
		fire("Set Language");
		shown("Translation");
		// Row 2 is en|fr; record 4 then holds that language with id 2, and the Translate box takes
		// its name as title.
		choose(2, "Select");
		waitFor(() -> current() instanceof MainCanvas);
		assertEquals("en|fr", app.store.currentCode);
		assertEquals("en|fr;Eng-French;English to French;2;", record(4));
		fire("Translate");
		shown("Eng-French");
	}

	@Test
	public void configureSavesPreviewRestoresAndCancelCloses() throws Exception {
		fire("Configure");
		// Choosing row 0 of item 2 and opening Preview shows sample lines in several scripts, and
		// the store's fontSize stays 0 until Ok, after which it reads 1.
		Form form = (Form) shown("Configuration");
		((ChoiceGroup) form.get(2)).setSelectedIndex(0, true);
		fire("Preview");
		String preview = text(shown("Preview"));
		assertTrue(preview, preview.startsWith("(Western) The quick brown fox"));
		assertTrue(preview, preview.contains("(Arabic) مرحبا"));
		assertEquals(0, app.store.fontSize);
		fire("Ok");
		shown("Configuration");
		assertEquals(1, app.store.fontSize);

		((ChoiceGroup) form.get(0)).setSelectedIndex(2, true);
		((TextField) form.get(1)).setString("UTF-16");
		((ChoiceGroup) form.get(4)).setSelectedIndex(1, true);
		// Row 2 of item 0 makes the text typed in item 1 the encoding, which getEncoding then
		// returns, and record 5 starts with that mode and text.
		fire("Save");
		waitFor(() -> current() instanceof MainCanvas);
		assertEquals("UTF-16", app.store.getEncoding());
		assertEquals("2;UTF-16;0;1;0;en_US;", record(5));

		fire("Configure");
		shown("Configuration");
		// Cancel returns to the main screen.
		fire("Cancel");
		waitFor(() -> current() instanceof MainCanvas);
	}

	@Test
	public void helpTopicsOpenTheirTexts() {
		fire("Help");
		shown("Help");
		// Rows 0 to 3 open topics titled as listed, while row 4 is the language update.
		String[] topics = {"What is this", "Language", "Translate", "Configure"};
		for (int i = 0; i < topics.length; i++) {
			choose(i, "Select");
			shown(topics[i]);
			fire("Back");
			shown("Help");
		}
		choose(1, "Select");
		String languages = text(shown("Language"));
		// Each entry is listed as "description (name)"; the checks cover the first and last of the
		// default 18.
		assertTrue(languages.startsWith("Available translator: English to German (Eng-German), "));
		assertTrue(languages.endsWith("Simplified Chinese to English (Chi Simp-Eng)"));
	}

	@Test
	public void updateLanguagesReplacesAndSavesTheTable() throws Exception {
		// The reply's table has two entries, with ids 0 and 1.
		serve("OKA:0020.de|en.Ger-English.German to English,1.en|ja.Eng-Japanese.English to Japanese\0".getBytes("UTF-8"));
		fire("Help");
		shown("Help");
		choose(4, "Select");
		shown("Update Lang");
		waitForWorker(get(app, "helpScreen"), "updateClient");
		fire("Continue");
		assertEquals("Language entry has already updated.", text(shown("Update result")));
		// The update request sends appid and the current count, 18.
		assertEquals("/handango_upd.php?appid=1&lang=18", requestBody);
		assertEquals(2, app.store.langCount);
		// Record 2 holds the server URL and the count, record 3 holds every entry as code, name,
		// description and id, and record 4 holds the new first entry as the current language.
		assertEquals(app.store.serverUrl + ";2;", record(2));
		assertEquals("de|en;Ger-English;German to English;0;en|ja;Eng-Japanese;English to Japanese;1;", record(3));
		assertEquals("de|en;Ger-English;German to English;0;", record(4));
	}

	@Test
	public void aboutUsShowsTheVersionAndExitEndsTheApp() {
		fire("About Us");
		assertTrue(text(shown("About Us")).contains(" 2.0 free version"));
		fire("Back");
		waitFor(() -> current() instanceof MainCanvas);
		fire("Exit");
		// Exit ends the MIDlet, so the emulator's current MIDlet changes.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != app);
	}

	@Test
	public void textViewScrollsByLinePageAndToEitherEnd() throws Exception {
		fire("About Us");
		TextViewCanvas view = (TextViewCanvas) shown("About Us");
		java.lang.reflect.Method visible = TextViewCanvas.class.getDeclaredMethod("visibleLineCount");
		visible.setAccessible(true);
		// page is the number of lines one screen shows.
		int page = (Integer) visible.invoke(view);
		int lines = ((java.util.Vector) get(view, "lines")).size();
		assertTrue(lines > 2 * page);

		display().keyPressed(view.getKeyCode(Canvas.DOWN));
		waitFor(() -> get(view, "scrollOffset").equals(1));
		display().keyPressed(Canvas.KEY_NUM9);
		waitFor(() -> get(view, "scrollOffset").equals(1 + page));
		display().keyPressed(Canvas.KEY_NUM7);
		waitFor(() -> get(view, "scrollOffset").equals(lines - page));
		display().keyPressed(Canvas.KEY_NUM1);
		waitFor(() -> get(view, "scrollOffset").equals(0));

		fire("Back");
		waitFor(() -> current() instanceof MainCanvas);
		fire("Help");
		shown("Help");
		choose(4, "Select");
		Displayable shortView = shown("Update Lang");
		// The Update Lang text fits on one screen, so the jump to the end leaves the offset at 0;
		// with no change to wait for, the sleep gives the key time to act.
		display().keyPressed(Canvas.KEY_NUM7);
		Thread.sleep(200);
		assertEquals(0, get(shortView, "scrollOffset"));
	}

	@Test
	public void lockedAppShowsOnlyTheLockMessage() {
		// With appId 6, each of the six menu commands shows "System Locked", and Back returns to
		// the same main screen instance.
		app.store.appId = 6;
		for (String menu : new String[] {"Translate", "Set Language", "Saved Data", "Configure", "Help", "About Us"}) {
			MainCanvas main = (MainCanvas) current();
			fire(menu);
			shown("System Locked");
			fire("Back");
			waitFor(() -> current() == main);
		}
	}
}
