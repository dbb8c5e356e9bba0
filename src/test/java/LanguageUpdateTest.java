/*
 * How HelpScreen reads the language update reply: NOT:, an equal count, rejected tables, errors;
 * and Back on the spinner while the reply is pending.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import javax.microedition.lcdui.List;
import org.junit.Before;
import org.junit.Test;

public class LanguageUpdateTest extends MotraHarness {
	private static final String NOT_NEEDED = "You are not necessary to update language entry.";
	private HelpScreen help;

	@Before
	public void openHelp() {
		fire("Help");
		help = (HelpScreen) shown("Help");
	}

	/**
	 * Passes the reply bytes straight to onResponse, so no HTTP request is made, then waits for
	 * the screen with the given title and returns its text.
	 */
	private String answer(String reply, String title) throws Exception {
		help.onResponse(reply.getBytes("UTF-8"));
		return text(shown(title));
	}

	@Test
	public void notAndAnEqualCountNeedNoUpdate() throws Exception {
		assertTrue(answer("NOT:\0", "Update result").startsWith(NOT_NEEDED));
		// Builds an OKA reply whose count, 018, equals the default table size; ids run 0 to 17, so
		// the body starts "0.xx|yy.Name.Description,1.xx|yy...".
		StringBuilder same = new StringBuilder("OKA:018");
		for (int i = 0; i < 18; i++) same.append(i == 0 ? "" : ",").append(i).append(".xx|yy.Name.Description");
		fire("Back");
		shown("Help");
		assertTrue(answer(same + "\0", "Update result").startsWith(NOT_NEEDED));
		// The table is left as it was: entry 1 keeps its default name.
		assertEquals("Eng-Spanish", app.store.langNames[1]);
	}

	@Test
	public void rejectedTablesKeepTheOldOne() throws Exception {
		// Each reply breaks one rule: a count of 3 with only two entries, a count that is not a
		// number, an entry id of "x", and a last entry without name and description.
		String[] replies = {"OKA:0030.a.b.c,1.d.e.f", "OKA:abc0.a.b.c", "OKA:0020.en|de.A.B,x.de|en.C.D",
				"OKA:0020.en|de.A.B,1.de|en"};
		for (String reply : replies) {
			assertEquals(reply, answer(reply + "\0", "Error msg"));
			fire("Back");
			shown("Help");
		}
		assertEquals(18, app.store.langCount);
		assertEquals("Eng-German", app.store.langNames[0]);
		// Record 2 ends with the stored count, which is still 18.
		assertTrue(record(2).endsWith(";18;"));
	}

	@Test
	public void zeroCountEmptiesTheTableAndKeepsTheCurrentLanguage() throws Exception {
		// A count of 000 is taken as an empty table, and the text after it is not read as entries.
		answer("OKA:000none\0", "Update result");
		assertEquals(0, app.store.langCount);
		assertEquals("Eng-German", app.store.currentName);
		assertTrue(record(2).endsWith(";0;"));
		fire("Back");
		shown("Help");
		choose(1, "Select");
		// The Language topic now shows its heading alone.
		assertEquals("Available translator", text(shown("Language")));
	}

	@Test
	public void setLanguageHighlightsTheCurrentIdOfAnUpdatedTable() throws Exception {
		// The new entries have ids 1 and 2, yet the Translation list still opens on its first row.
		answer("OKA:0021.de|en.Ger-English.German to English,2.en|ja.Eng-Japanese.English to Japanese\0", "Update result");
		fire("Back");
		shown("Help");
		fire("Back");
		waitFor(() -> current() instanceof MainCanvas);
		fire("Set Language");
		assertEquals(0, ((List) shown("Translation")).getSelectedIndex());
	}

	@Test
	public void errorTextIsShownAsIs() throws Exception {
		assertEquals("0000000ERR:Connection refused", answer("0000000ERR:Connection refused", "Error msg"));
	}

	@Test
	public void backOnTheSpinnerLeavesThePendingUpdate() throws Exception {
		// The latch makes the local server hold its reply, so the spinner stays up while Back is
		// pressed.
		hold = new CountDownLatch(1);
		serve("OKA:0020.de|en.Ger-English.German to English,1.en|ja.Eng-Japanese.English to Japanese\0".getBytes("UTF-8"));
		choose(4, "Select");
		shown("Update Lang");
		// The update thread must already be waiting before Continue, or the request is never sent.
		waitForWorker(help, "updateClient");
		fire("Continue");
		waitFor(() -> current() instanceof SpinnerCanvas && requestBody != null);
		fire("Back");
		assertSame(help, shown("Help"));
		// The released reply would set the count to 2, and the sleep gives it 500 ms to arrive;
		// Help staying current and the count staying 18 show it was not applied.
		hold.countDown();
		Thread.sleep(500);
		assertSame(help, current());
		assertEquals(18, app.store.langCount);
	}
}
