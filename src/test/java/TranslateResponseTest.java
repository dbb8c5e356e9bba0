/*
 * How TranslateBox reads the server's reply: header, lengths, NUL-separated fields, errors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test starts on the Translate box for the default pair Eng-German.
 */
public class TranslateResponseTest extends MotraHarness {
	private TranslateBox box;

	@Before
	public void openTranslate() {
		fire("Translate");
		box = (TranslateBox) shown("Eng-German");
	}

	/**
	 * Hands the reply bytes straight to onResponse, without HTTP, and returns the text then shown.
	 */
	private String answer(String reply) throws Exception {
		box.onResponse(reply.getBytes("UTF-8"));
		waitFor(() -> current() instanceof TextViewCanvas);
		return text(current());
	}

	/** Sends the box's text through its request thread and returns the text then shown. */
	private String send() {
		send(box, "hello");
		waitFor(() -> current() instanceof TextViewCanvas);
		return text(current());
	}

	/** A URL on this machine where nothing listens. */
	private static String closedUrl() throws Exception {
		// Binds a free port and closes it, so connections to that port are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		return "http://localhost:" + closed.getLocalPort();
	}

	private void back() {
		fire("Back");
		waitFor(() -> current() == box);
	}

	@Test
	public void malformedRepliesShowAnErrorWithoutSave() throws Exception {
		// "00" is shorter than the 7-digit header, "00x0000" is not a number, and "0100000short"
		// declares a 10-byte description with only 5 bytes after the header; each error screen
		// gets only a Back command.
		for (String reply : new String[] {"00", "00x0000hallo", "0100000short"}) {
			assertEquals(reply, "ERR:Invalid response from server", answer(reply));
			assertEquals("Back", labels(current()));
			back();
		}
	}

	@Test
	public void nulSeparatedFieldsBeforeTheLastAreJoined() throws Exception {
		// Fields up to the last NUL are joined and the text after it is dropped, so "a" and "b"
		// give "ab" and "c" is lost.
		assertEquals("ab", answer("0000000a\0b\0c"));
		back();
		assertEquals("x", answer("0000000x\0"));
	}

	@Test
	public void descriptionWithoutBannerShowsTheTranslationAtOnce() throws Exception {
		// A description length of 5 with a banner length of 0 skips the banner and sponsor
		// screens.
		assertEquals("hallo", answer("0050000Ads!!hallo\0"));
		assertEquals("Save Back", labels(current()));
	}

	@Test
	public void unreachableServerAnswersWithErr() throws Exception {
		app.store.serverUrl = closedUrl();
		assertTrue(send().startsWith("ERR:"));
	}

	@Test
	public void aStopAfterTheReplyLeavesTheNextRequestItsAnswer() throws Exception {
		serve("0000000hallo\0".getBytes("UTF-8"));
		assertEquals("hallo", send());
		// Stop pressed on the spinner just as the reply replaced it
		display().commandAction((Command) get(box, "stopCmd"), (Displayable) get(box, "waitScreen"));
		// The next request, sent to a closed port, must still get its own ERR answer.
		waitFor(() -> current() == box);
		app.store.serverUrl = closedUrl();
		assertTrue(send().startsWith("ERR:"));
	}

	@Test
	public void repliesInPartsOrWithoutLengthAreReadToTheirEnd() throws Exception {
		// The reply is 3299 characters; in parts the server writes half, pauses 300 ms and then
		// writes the rest, and with noLength it passes length 0, which the JDK server sends
		// chunked.
		String words = "hallo welt ".repeat(300).trim();
		serve(("0000000" + words + "\0").getBytes("UTF-8"));
		inParts = true;
		send();
		assertEquals(words, get(box, "translatedText"));
		back();
		inParts = false;
		noLength = true;
		send();
		assertEquals(words, get(box, "translatedText"));
	}
}
