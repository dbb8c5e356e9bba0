/*
 * Keeps settings, the language table, preferences and ten saved texts in fields and mirrors them
 * into one RMS record store laid out as: record 1 settings, 2 server URL and language count, 3
 * language table, 4 current language, 5 encoding and font preferences, 6 to 15 saved texts.
 * loadSettings must run first, either rebuilding the store from the field defaults or reading
 * every record back into the fields, and saveRecord then rewrites one record at a time. Records 1
 * to 5 hold '\0'-terminated fields built by serializeFields and parsed with split and the get
 * helpers. A digit-scrambling routine derives a numeric token from the seed.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * Fields are protected so callers can change them in place; a change reaches storage only through
 * saveRecord with the matching record id.
 */
public final class TranslatorStore {
	private Motra midlet;
	/**
	 * Number of '\0'-terminated fields in record 1; serverCount, langConfigCount and prefsCount
	 * size records 2, 4 and 5 the same way.
	 */
	private static int settingsCount = 6;
	private static int serverCount = 2;
	private static int langConfigCount = 4;
	private static int prefsCount = 6;
	/**
	 * Digits of the current time in milliseconds; the key getters cut it at index 8, so it needs
	 * at least nine digits, and loadSettings replaces it with the stored value on later runs.
	 */
	protected String seed = String.valueOf(System.currentTimeMillis());
	protected int userIndex = 0;
	protected boolean enabled = false;
	protected int appId = 0;
	protected String nickname = "";
	protected String userKey = "";
	protected String serverUrl = "http://www.translator.example";
	/**
	 * Size of the language arrays; loadSettings, parseLanguages and the language update replace
	 * the count and the arrays together, and every loop over the table trusts this count rather
	 * than the array lengths.
	 */
	protected int langCount = 18;
	protected String[] langCodes = new String[langCount];
	protected String[] langNames = new String[langCount];
	protected String[] langDescriptions = new String[langCount];
	protected int[] langIds = new int[langCount];
	protected String currentCode = "en|de";
	protected String currentName = "Eng-German";
	protected String currentDescription = "English-German";
	protected int currentId = 0;
	/**
	 * Selects the charset getEncoding returns; any value other than 0 or 1 means customEncoding is
	 * used.
	 */
	protected int encodingMode = 0;
	protected String customEncoding = "";
	/**
	 * The three font indexes are mapped to MIDP constants in getFont, where any unknown value
	 * falls to the last case.
	 */
	protected int fontFace = 0;
	protected int fontStyle = 0;
	protected int fontSize = 1;
	protected String localeName = "en_US";
	/**
	 * Number of saved-translation slots; the store must hold exactly savedCount + 5 records, so
	 * changing this makes loadSettings discard an existing store.
	 */
	protected static int savedCount = 10;
	protected String[] savedTranslations = new String[savedCount];
	/**
	 * Name of the single record store opened by every load and save here.
	 */
	private static String recordStoreName = "HvKzCXnBdU";
	/**
	 * Fixed arguments to mix for all three key getters; only keyA and keyC modulo 8 set rotations,
	 * while keyB and keyD set both the mask exponent (modulo 23) and an addend of the mask.
	 */
	private int keyA = 1357;
	private int keyB = 8765;
	private int keyC = 3254;
	private int keyD = 3327;

	public TranslatorStore(Motra midlet) {
		this.midlet = midlet;
	}

	// Scrambles a number: digit rotation and xor with a key-derived mask, applied twice
	private int mix(int num, int digitShift0, int seq1, int digitShift2, int seq3) {
		// With the keys used here the steps are: rotate left by 1357 % 8 = 5 digits, xor with
		// 2^(8765 % 23) + 8765 = 4 + 8765 = 8769, rotate by 3254 % 8 = 6, then xor with 2^15 +
		// 3327 = 36095.
		return xorWith(
				rotateDigits(xorWith(rotateDigits(num, digitShift0 % 8), power(2, seq1 % 23) + seq1),
						digitShift2 % 8), power(2, seq3 % 23) + seq3);
	}

	// Inverse of mix
	private int unmix(int num, int digitShift0, int seq1, int digitShift2, int seq3) {
		// Runs the steps of mix in reverse order: xor undoes itself, and on an eight-digit value a
		// left rotation by 8 - shift restores a left rotation by shift.
		return rotateDigits(
				xorWith(rotateDigits(xorWith(num, power(2, seq3 % 23) + seq3), 8 - digitShift2 % 8),
						power(2, seq1 % 23) + seq1), 8 - digitShift0 % 8);
	}

	private int xorWith(int val0, int val1) {
		return val0 ^ val1;
	}

	// Left-pads the number to eight digits and rotates its digits left by digitShift
	private int rotateDigits(int num, int digitShift) {
		// Example: 1234 is padded to "00001234"; a shift of 5 gives "234" + "00001", parsed as
		// 23400001. Values longer than eight digits are rotated over their full length.
		String numStr = String.valueOf(num);
		int numDigits = numStr.length();

		if (numDigits < 8)
			numStr = new StringBuffer().append("00000000".substring(0, 8 - numDigits)).append(numStr)
					.toString();
		// Parsing back drops any leading zeros the rotation produced, so the result can have fewer
		// than eight digits.
		return Integer.parseInt(new StringBuffer().append(
				numStr.substring(digitShift, numStr.length())).append(numStr.substring(0, digitShift))
				.toString());
	}

	private int power(int val, int exp) {
		// Plain repeated multiplication; an exponent of 0 or less returns 1, and callers keep the
		// exponent below 23 so powers of two fit in an int.
		int product = 1;
		for (int i = 1; i <= exp; i++) {
			product *= val;
		}
		return product;
	}

	protected int getTailKey() {
		// Uses the seed from index 5 to its end; with a thirteen-digit seed that is eight digits.
		return mix(Integer.parseInt(seed.substring(5, seed.length())), keyA, keyB, keyC, keyD);
	}

	protected int getHeadKey() {
		// Takes the first eight seed digits, e.g. seed "1234567890123" gives 12345678 before
		// mixing; a seed shorter than eight characters throws.
		return mix(Integer.parseInt(seed.substring(0, 8)), keyA, keyB, keyC, keyD);
	}

	protected int getSuffixKey() {

		// Takes the seed digits from index 8 and adds 56700000, e.g. "1234567890123" gives 90123 +
		// 56700000 = 56790123 before mixing.
		return mix(Integer.parseInt(seed.substring(8, seed.length())) + 56700000, keyA, keyB, keyC,
				keyD);
	}

	/**
	 * Joins the unpadded head key with the suffix key left-padded to eight digits, so only the
	 * second part has a fixed width, e.g. head 42 and suffix 1234 give "4200001234". Depends on
	 * the current seed, which loadSettings overwrites with the stored one on later runs.
	 */
	protected String buildToken() {
		String tokenS1 = "";

		String tokenS2 = String.valueOf(getSuffixKey());
		int tokenS2Digits = tokenS2.length();
		if (tokenS2Digits < 8)
			tokenS2 = new StringBuffer().append("00000000".substring(0, 8 - tokenS2Digits)).append(
					tokenS2).toString();

		tokenS1 = String.valueOf(getHeadKey());
		return new StringBuffer().append(tokenS1).append(tokenS2).toString();
	}
	
	/**
	 * Returns true when the store was rebuilt from the defaults, false when existing records were
	 * read. Any exception, including a parse failure in records 1 to 5, is shown in an Alert over
	 * translatorCanvas, closes the store and leaves the fields partly loaded, while the return
	 * value still reports which branch was reached.
	 */
	protected boolean loadSettings(MainCanvas translatorCanvas) {
      
		boolean firstRun = true;
		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
	
			// A new store has zero records, and any count other than savedCount + 5 = 15 means the
			// layout is not the expected one, so the whole store is dropped and rewritten.
			if (recordStore.getNumRecords() != savedCount + 5) {

				// The store is closed before deletion and then recreated, so the new store numbers
				// from 1 and the addRecord calls below yield ids 1 to 15 in layout order.
				recordStore.closeRecordStore();
				recordStore = null;
				RecordStore.deleteRecordStore(recordStoreName);
				recordStore = RecordStore.openRecordStore(recordStoreName, true);
				
				String[] valuesSettings = new String[settingsCount];
				// Record 1 is written from the current field values, so this run's seed becomes
				// the persisted one.
				valuesSettings[0] = seed;
				valuesSettings[1] = String.valueOf(userIndex);
				valuesSettings[2] = enabled ? "1" : "0";
				valuesSettings[3] = String.valueOf(appId);
				valuesSettings[4] = nickname;
				valuesSettings[5] = userKey;

				byte[] data = serializeFields(valuesSettings);
				recordStore.addRecord(data, 0, data.length);

				String[] valuesServer = new String[serverCount];
				valuesServer[0] = serverUrl;
				valuesServer[1] = String.valueOf(langCount);
				data = serializeFields(valuesServer);
				recordStore.addRecord(data, 0, data.length);

				// The default table is written only here; its 18 entries fill the arrays allocated
				// with the initial langCount of 18.
				langCodes[0] = "en|de";
				langNames[0] = "Eng-German";
				langDescriptions[0] = "English to German";
				langIds[0] = 0;
				langCodes[1] = "en|es";
				langNames[1] = "Eng-Spanish";
				langDescriptions[1] = "English to Spanish";
				langIds[1] = 1;
				langCodes[2] = "en|fr";
				langNames[2] = "Eng-French";
				langDescriptions[2] = "English to French";
				langIds[2] = 2;
				langCodes[3] = "en|it";
				langNames[3] = "Eng-Italian";
				langDescriptions[3] = "English to Italian";
				langIds[3] = 3;
				langCodes[4] = "en|pt";
				langNames[4] = "Eng-Portuguese";
				langDescriptions[4] = "English to Portuguese";
				langIds[4] = 4;
				langCodes[5] = "en|ja";
				langNames[5] = "Eng-Japanese";
				langDescriptions[5] = "English to Japanese";
				langIds[5] = 5;
				langCodes[6] = "en|ko";
				langNames[6] = "Eng-Korea";
				langDescriptions[6] = "English to Korea";
				langIds[6] = 6;
				langCodes[7] = "en|zh-CN";
				langNames[7] = "Eng-Chi Simp";
				langDescriptions[7] = "English to Simplified Chinese";
				langIds[7] = 7;
				langCodes[8] = "de|en";
				langNames[8] = "Ger-English";
				langDescriptions[8] = "German to English";
				langIds[8] = 8;
				langCodes[9] = "de|fr";
				langNames[9] = "Ger-French";
				langDescriptions[9] = "German to French";
				langIds[9] = 9;
				langCodes[10] = "es|en";
				langNames[10] = "Spa-English";
				langDescriptions[10] = "Spanish to English";
				langIds[10] = 10;
				langCodes[11] = "fr|en";
				langNames[11] = "Fra-English";
				langDescriptions[11] = "French to English";
				langIds[11] = 11;
				langCodes[12] = "fr|de";
				langNames[12] = "Fra-German";
				langDescriptions[12] = "French to German";
				langIds[12] = 12;
				langCodes[13] = "it|en";
				langNames[13] = "Ita-English";
				langDescriptions[13] = "Italian to English";
				langIds[13] = 13;
				langCodes[14] = "pt|en";
				langNames[14] = "Por-English";
				langDescriptions[14] = "Portuguese to English";
				langIds[14] = 14;
				langCodes[15] = "ja|en";
				langNames[15] = "Jpn-English";
				langDescriptions[15] = "Japanese to English";
				langIds[15] = 15;
				langCodes[16] = "ko|en";
				langNames[16] = "Kor-English";
				langDescriptions[16] = "Korean to English";
				langIds[16] = 16;
				langCodes[17] = "zh-CN|en";
				langNames[17] = "Chi Simp-Eng";
				langDescriptions[17] = "Simplified Chinese to English";
				langIds[17] = 17;

				// Four fields per language in code, name, description, id order; the read branch
				// and saveRecord id 3 rely on the same order.
				String[] valuesLang = new String[langCount * 4];
				int x = 0;
				for (int i = 0; i < langCount; i++) {
					valuesLang[x] = langCodes[i];
					x++;
					valuesLang[x] = langNames[i];
					x++;
					valuesLang[x] = langDescriptions[i];
					x++;
					valuesLang[x] = String.valueOf(langIds[i]);
					x++;
				}
				data = serializeFields(valuesLang);
				recordStore.addRecord(data, 0, data.length);

				String[] valuesLangConfig = new String[langConfigCount];
				valuesLangConfig[0] = currentCode;
				valuesLangConfig[1] = currentName;
				valuesLangConfig[2] = currentDescription;
				valuesLangConfig[3] = String.valueOf(currentId);
				data = serializeFields(valuesLangConfig);
				recordStore.addRecord(data, 0, data.length);

				String[] valuesPrefs = new String[prefsCount];
				// 0 = utf-8, 1= auto detect, 2 = custom
				valuesPrefs[0] = String.valueOf(encodingMode);
				valuesPrefs[1] = customEncoding;
				valuesPrefs[2] = String.valueOf(fontFace);
				valuesPrefs[3] = String.valueOf(fontStyle);
				valuesPrefs[4] = String.valueOf(fontSize);
				valuesPrefs[5] = localeName;
				data = serializeFields(valuesPrefs);
				recordStore.addRecord(data, 0, data.length);

				// Records 6 to 15 start as "empty 1" to "empty 10", encoded with the platform
				// default rather than getEncoding.
				for (int i = 1; i <= savedCount; i++) {
					savedTranslations[i - 1] = "empty " + i;
					byte[] text = savedTranslations[i - 1].getBytes();
					recordStore.addRecord(text, 0, text.length);
				}
			} else {

				firstRun = false;
				// Each record is split on '\0'; because serializeFields ends every field with
				// '\0', the result has one extra empty element, e.g. "a\0b\0" splits to "a", "b",
				// "".
				int recordNumber = 1;
				String[] records = split(new String(recordStore.getRecord(recordNumber)), String
						.valueOf('\0'));
				seed = getStringAt(records, 0);
				userIndex = getIntAt(records, 1);
				enabled = getBooleanAt(records, 2);
				appId = getIntAt(records, 3);
				nickname = getStringAt(records, 4);
				userKey = getStringAt(records, 5);

				recordNumber = 2;
				records = split(new String(recordStore.getRecord(recordNumber)), String
						.valueOf('\0'));
				serverUrl = getStringAt(records, 0);
				// The stored count sizes the arrays before record 3 is read; if record 3 holds
				// fewer groups the index lookup throws and loading stops in the catch below.
				langCount = getIntAt(records, 1);
				langCodes = new String[langCount];
				langNames = new String[langCount];
				langDescriptions = new String[langCount];
				langIds = new int[langCount];

				recordNumber = 3;
				records = split(new String(recordStore.getRecord(recordNumber)), String
						.valueOf('\0'));
				int x = 0;
				for (int i = 0; i < langCount; i++) {
					langCodes[i] = getStringAt(records, x);
					x++;
					langNames[i] = getStringAt(records, x);
					x++;
					langDescriptions[i] = getStringAt(records, x);
					x++;
					langIds[i] = getIntAt(records, x);
					x++;
				}

				recordNumber = 4;
				records = split(new String(recordStore.getRecord(recordNumber)), String
						.valueOf('\0'));
				currentCode = getStringAt(records, 0);
				currentName = getStringAt(records, 1);
				currentDescription = getStringAt(records, 2);
				currentId = getIntAt(records, 3);

				recordNumber = 5;
				records = split(new String(recordStore.getRecord(recordNumber)), String
						.valueOf('\0'));
				encodingMode = getIntAt(records, 0);
				customEncoding = getStringAt(records, 1);
				fontFace = getIntAt(records, 2);
				fontStyle = getIntAt(records, 3);
				fontSize = getIntAt(records, 4);
				localeName = getStringAt(records, 5);

				for (int i = 1; i <= savedCount; i++) {
					// Saved slot i is record 5 + i; a decode failure for one record only replaces
					// that slot's text, and the remaining slots still load.
					recordNumber = 5 + i;
					try {
						savedTranslations[i - 1] = new String(recordStore
								.getRecord(recordNumber), getEncoding());
					} catch (Exception ex) {
						savedTranslations[i - 1] = "Could not display with " +
								"current character encoding, We suggest" +
								" you to use Unicode encoding";
					}
				}
			}
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception ex) {
			if (recordStore != null) try { recordStore.closeRecordStore(); } catch (Exception e) { }
			showError(ex, midlet.display, translatorCanvas);
		}
		return firstRun;
	}

	/**
	 * Re-reads only records 6 to 15 with the encoding getEncoding returns now, using the same
	 * per-slot fallback text as loadSettings; a failure to open or close the store is ignored,
	 * leaving earlier slot values unchanged.
	 */
	protected void reloadSavedData() {

		try {

			RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
			int i, recordNumber;
			for (i=1; i<= savedCount; i++) {
				recordNumber = 5+i;
					try {
						savedTranslations[i-1] = new String(recordStore.getRecord(recordNumber),
							getEncoding() );
					} catch (Exception ex) {
						savedTranslations[i-1] = "Could not display with current character encoding, We suggest you to use Unicode encoding";
					}
			}
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Every field, including the last, is followed by '\0' and encoded with the platform default
	 * charset; a null element is written as the text "null" by StringBuffer.append.
	 */
	private byte[] serializeFields(String[] dataFields) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		for (int i = 0; i < dataFields.length; ++i) {
			String field = new StringBuffer().append(dataFields[i]).append(String.valueOf('\0'))
					.toString();
			byte[] dbytes = field.getBytes();
			byteStream.write(dbytes);
		}

		return byteStream.toByteArray();
	}

	/**
	 * Trims surrounding whitespace; an index past the array throws ArrayIndexOutOfBoundsException
	 * instead of returning "".
	 */
	private String getStringAt(String[] dataFields, int i) throws Exception {
		String field = dataFields[i];

		if (field != null) {
			return field.trim();
		}

		return "";
	}

	/**
	 * Only the exact text "1" counts as true, matching how enabled is written to record 1.
	 */
	private boolean getBooleanAt(String[] dataFields, int i) throws Exception {
		String field = dataFields[i];

		if (field == null || !field.equals("1")) {
			return false;
		}

		return true;
	}

	/**
	 * Non-numeric text throws NumberFormatException, which every caller lets propagate.
	 */
	private int getIntAt(String[] dataFields, int i) throws Exception {
		String field = dataFields[i];
		if (field != null) {
			return Integer.parseInt(field);
		}

		return 0;
	}

	private long getLongAt(String[] dataFields, int i) throws Exception {
		String field = dataFields[i];

		if (field != null) {
			return Long.parseLong(field);
		}

		return 0;
	}

	/**
	 * Mode 1 reads the microedition.encoding system property and falls back to ISO-8859-1 when it
	 * is absent or empty; customEncoding is returned as is, so an unsupported name surfaces as
	 * UnsupportedEncodingException where bytes are converted.
	 */
	protected String getEncoding() {
		if (encodingMode == 0) {
			return "UTF-8";
		} else if (encodingMode == 1) {
			String platform = System.getProperty("microedition.encoding");

			if (platform == null || platform.equals("")) {
				platform = "ISO-8859-1";
			}
			return platform;
		} else {
			return customEncoding;
		}
	}
	
		/**
		 * Example: the defaults face 0, style 0, size 1 give a monospace, plain, medium font.
		 */
		protected Font getFont() {
		int style, face, size;

		if (fontStyle == 0) {
			style = Font.STYLE_PLAIN;
		} else if (fontStyle == 1) {
			style = Font.STYLE_BOLD;
		} else {
			style = Font.STYLE_ITALIC;
		}

		if (fontSize == 0) {
			size = Font.SIZE_LARGE;
		} else if (fontSize == 1) {
			size = Font.SIZE_MEDIUM;
		} else {
			size = Font.SIZE_SMALL;
		}

		if (fontFace == 0) {
			face = Font.FACE_MONOSPACE;
		} else if (fontFace == 1) {
			face = Font.FACE_PROPORTIONAL;
		} else {
			face = Font.FACE_SYSTEM;
		}

		return Font.getFont(face, style, size);
	}

	
	/**
	 * The id is the record number: 1 to 5 rebuild that record from the fields, any other id saves
	 * savedTranslations[id - 6], so ids 6 to 15 cover the ten slots. setRecord overwrites an
	 * existing record, so loadSettings must have created all fifteen first; errors close the store
	 * and are shown as an Alert over canvas.
	 */
	protected void saveRecord(int id, Displayable canvas) {
		RecordStore recordStore = null;

		try {
			byte[] data = null;
			if (id == 1) {

				String[] valuesSettings = new String[settingsCount];
				valuesSettings[0] = String.valueOf(seed);
				valuesSettings[1] = String.valueOf(userIndex);
				valuesSettings[2] = enabled ? "1" : "0";
				valuesSettings[3] = String.valueOf(appId);
				valuesSettings[4] = nickname;
				valuesSettings[5] = userKey;

				data = serializeFields(valuesSettings);

			} else if (id == 2) {

				String[] valuesServer = new String[serverCount];
				valuesServer[0] = serverUrl;
				valuesServer[1] = String.valueOf(langCount);
				data = serializeFields(valuesServer);

			} else if (id == 3) {
				String[] valuesLang = new String[langCount * 4];
				int x = 0;
				for (int i = 0; i < langCount; i++) {
					valuesLang[x] = langCodes[i];
					x++;
					valuesLang[x] = langNames[i];
					x++;
					valuesLang[x] = langDescriptions[i];
					x++;
					valuesLang[x] = String.valueOf(langIds[i]);
					x++;
				}
				data = serializeFields(valuesLang);

			} else if (id == 4) {
				String[] valuesLangConfig = new String[langConfigCount];
				valuesLangConfig[0] = currentCode;
				valuesLangConfig[1] = currentName;
				valuesLangConfig[2] = currentDescription;
				valuesLangConfig[3] = String.valueOf(currentId);
				data = serializeFields(valuesLangConfig);

			} else if (id == 5) {

				String[] valuesPrefs = new String[prefsCount];
				valuesPrefs[0] = String.valueOf(encodingMode);
				valuesPrefs[1] = customEncoding;
				valuesPrefs[2] = String.valueOf(fontFace);
				valuesPrefs[3] = String.valueOf(fontStyle);
				valuesPrefs[4] = String.valueOf(fontSize);
				valuesPrefs[5] = localeName;
				data = serializeFields(valuesPrefs);
			} else {
				// Saved texts are encoded with getEncoding, unlike records 1 to 5; an id of 0 or
				// below indexes out of range and ends in the error Alert.
				data = savedTranslations[id - 6].getBytes(getEncoding());
			}

			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			recordStore.setRecord(id, data, 0, data.length);
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception ex) {
			if (recordStore != null) try { recordStore.closeRecordStore(); } catch (Exception e) { }
			showError(ex, midlet.display, canvas);			
		}
	}
	
	/**
	 * Expects comma-separated entries of four dot-separated parts in code.name.description.id
	 * order, e.g. "en|de.Eng-German.English to German.0". The table is replaced, the first entry
	 * becomes current, and nothing is written to storage here. A short entry or non-numeric id
	 * throws after the arrays were already replaced.
	 */
	protected void parseLanguages(String response) {
		String[] items = split(response, ",");
		langCount = items.length;

		langCodes = new String[langCount];
		langNames = new String[langCount];
		langDescriptions = new String[langCount];
		langIds = new int[langCount];

		for (int i = 0; i < langCount; i++) {
			String[] langItems = split(items[i], ".");
			langCodes[i] = langItems[0];
			langNames[i] = langItems[1];
			langDescriptions[i] = langItems[2];
			langIds[i] = Integer.parseInt(langItems[3]);

		}

		currentCode = langCodes[0];
		currentName = langNames[0];
		currentDescription = langDescriptions[0];
		currentId = langIds[0];
	}

	/**
	 * Keeps empty pieces and returns null for null or empty input or separator. Example: "a,,b,"
	 * with "," gives "a", "", "b", ""; text without the separator gives a one-element array.
	 */
	protected String[] split(String original, String separator) {
		String str = null;
		Vector nodes = null;
		int index = 0;

		if ((original != null && !original.equals("")) &&
				(separator != null && separator.length() != 0)) {
			str = original;
			nodes = new Vector();

			int ti = 0;
			while (index != -1) {
				index = str.indexOf(separator, ti);
				if (index != -1) {
					nodes.addElement(str.substring(ti, index));
					str = str.substring(index + separator.length(), str.length());
				}
			}
			nodes.addElement(str);

			String[] split = new String[nodes.size()];
			for (index = 0; index < split.length; index++) {
				split[index] = (String) nodes.elementAt(index);
			}

			return split;
		}

		return null;
	}

	/**
	 * Always appends the encoding hint to the exception message, which may be the text "null"; the
	 * alert stays until dismissed and the display then returns to parent.
	 */
	private void showError(Exception e, Display display, Displayable parent) {
		Alert alert = new Alert("Error", new StringBuffer().append(e.getMessage()).append(
				". Choose correct character encoding").toString(), null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, parent);
	}
}
