/*
 * How TranslateBox reads the server's reply: header, lengths, NUL-separated fields, errors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import org.junit.Before;
import org.junit.Test;

public class TranslateResponseTest extends MotraHarness {
	private TranslateBox box;

	@Before
	public void openTranslate() {
		fire("Translate");
		box = (TranslateBox) shown("Eng-German");
	}

	private String answer(String reply) throws Exception {
		box.onResponse(reply.getBytes("UTF-8"));
		waitFor(() -> current() instanceof TextViewCanvas);
		return text(current());
	}

	private void back() {
		fire("Back");
		waitFor(() -> current() == box);
	}

	@Test
	public void malformedRepliesShowAnErrorWithoutSave() throws Exception {
		for (String reply : new String[] {"00", "00x0000hallo", "0100000short"}) {
			assertEquals(reply, "ERR:Invalid response from server", answer(reply));
			assertEquals("Back", labels(current()));
			back();
		}
	}

	@Test
	public void nulSeparatedFieldsBeforeTheLastAreJoined() throws Exception {
		assertEquals("ab", answer("0000000a\0b\0c"));
		back();
		assertEquals("x", answer("0000000x\0"));
	}

	@Test
	public void descriptionWithoutBannerShowsTheTranslationAtOnce() throws Exception {
		assertEquals("hallo", answer("0050000Ads!!hallo\0"));
		assertEquals("Save Back", labels(current()));
	}

	@Test
	public void unreachableServerAnswersWithErr() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		app.store.serverUrl = "http://localhost:" + closed.getLocalPort();
		box.setString("hello");
		waitForWorker(box, "requestThread");
		fire("Translate");
		waitFor(() -> current() instanceof TextViewCanvas);
		assertTrue(text(current()), text(current()).startsWith("ERR:"));
	}
}
