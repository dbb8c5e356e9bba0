/*
 * The store's rules: rebuilding a store of the wrong shape, load errors, encodings and split.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class TranslatorStoreTest extends MotraHarness {

	/**
	 * Overwrites a record, or adds one when id is past the last; an added record takes the next
	 * id, so id 16 works on a 15-record store.
	 */
	private static void change(int id, String value) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(STORE_NAME, false);
		byte[] data = value.getBytes("UTF-8");
		if (id > rs.getNumRecords()) rs.addRecord(data, 0, data.length);
		else rs.setRecord(id, data, 0, data.length);
		rs.closeRecordStore();
	}

	@Test
	public void storeOfTheWrongRecordCountIsRebuilt() throws Exception {
		// Slot record 6 is filled, and a 16th record is added.
		change(6, "hello: hallo (Eng-German)");
		change(16, "one too many");
		// The true result marks a rebuild, which brings the store back to 15 records with slot 1
		// reset.
		assertTrue(new TranslatorStore(app).loadSettings((MainCanvas) current()));
		assertEquals(15, recordCount());
		assertEquals("empty 1", record(6));
	}

	@Test
	public void unreadableSettingsShowAnError() throws Exception {
		// Record 2 with the count "many", which is not a number, makes loadSettings show an Alert.
		change(2, "http://www.translator.example\0many\0");
		new TranslatorStore(app).loadSettings((MainCanvas) current());
		waitFor(() -> current() instanceof Alert);
	}

	@Test
	public void encodingFollowsTheMode() {
		TranslatorStore store = app.store;
		assertEquals("UTF-8", store.getEncoding());
		// Mode 1 reads microedition.encoding and falls back to ISO-8859-1 when it is unset; mode 2
		// returns the custom name without checking it.
		store.encodingMode = 1;
		System.setProperty("microedition.encoding", "ISO-8859-2");
		assertEquals("ISO-8859-2", store.getEncoding());
		System.clearProperty("microedition.encoding");
		assertEquals("ISO-8859-1", store.getEncoding());
		store.encodingMode = 2;
		store.customEncoding = "NO-SUCH";
		assertEquals("NO-SUCH", store.getEncoding());
		// Reloading with an unknown encoding puts a message in slot 0 in place of its text.
		store.reloadSavedData();
		assertTrue(store.savedTranslations[0].startsWith("Could not display with current character encoding"));
	}

	@Test
	public void splitKeepsEmptyPieces() {
		// Empty pieces, the trailing one too, are kept; an empty input or an empty separator gives
		// null.
		assertArrayEquals(new String[] {"a", "", "b", ""}, app.store.split("a,,b,", ","));
		assertArrayEquals(new String[] {"ab"}, app.store.split("ab", ","));
		assertNull(app.store.split("", ","));
		assertNull(app.store.split("ab", ""));
	}
}
