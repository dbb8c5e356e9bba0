/*
 * Starts Motra afresh in MicroEmulator (headless, memory RMS) before each test and drives it as a
 * user does: through the current screen and the commands it shows. serve() answers the app's
 * requests from a small HTTP server on localhost with the reply bytes a test chooses.
 */
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public abstract class MotraHarness {
	/** The one record store that TranslatorStore keeps everything in. */
	protected static final String STORE_NAME = "HvKzCXnBdU";
	protected Motra app;
	private HttpServer server;
	/** The last request body the server received. */
	protected volatile String requestBody;
	/** When set, the server holds its reply until this is counted down. */
	protected volatile CountDownLatch hold;
	/** When set, the server sends its reply without a length header. */
	protected volatile boolean noLength;
	/** When set, the server sends its reply in two parts with a pause between. */
	protected volatile boolean inParts;

	@Before
	public void startMotra() throws Exception {
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Motra"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != before);
		app = (Motra) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> current() instanceof MainCanvas);
	}

	@After
	public void stopServer() {
		if (hold != null) hold.countDown();
		if (server != null) server.stop(0);
	}

	/** Points the store's server URL at a local server that answers every POST with reply. */
	protected void serve(byte[] reply) throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			requestBody = exchange.getRequestURI().getPath() + "?" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			try {
				if (hold != null) hold.await();
			} catch (InterruptedException ex) { }
			exchange.sendResponseHeaders(200, noLength ? 0 : reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				int half = inParts ? reply.length / 2 : reply.length;
				out.write(reply, 0, half);
				out.flush();
				if (inParts) pause(300);
				out.write(reply, half, reply.length - half);
			}
		});
		server.start();
		app.store.serverUrl = "http://localhost:" + server.getAddress().getPort();
	}

	protected static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	protected static Displayable current() {
		return display().getCurrent();
	}

	/** Waits until the current screen has this title and returns it. */
	protected static Displayable shown(String title) {
		waitFor(() -> current() != null && title.equals(titleOf(current())));
		return current();
	}

	protected static String titleOf(Displayable d) {
		return d instanceof TextViewCanvas ? (String) get(d, "title") : d.getTitle();
	}

	/** The text a TextViewCanvas shows, its wrapped lines joined again. */
	protected static String text(Displayable view) {
		StringBuilder sb = new StringBuilder();
		for (Object line : (Vector) get(view, "lines")) sb.append(line);
		return sb.toString().trim();
	}

	/** Selects the command with this label on the current screen. */
	protected static void fire(String label) {
		Displayable d = current();
		for (Object c : commands(d)) {
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, d);
				return;
			}
		}
		fail("no command " + label + " on " + titleOf(d));
	}

	/** Highlights a row of the current list and selects the command with this label. */
	protected static void choose(int index, String label) {
		((List) current()).setSelectedIndex(index, true);
		fire(label);
	}

	protected static String labels(Displayable d) {
		StringBuilder sb = new StringBuilder();
		for (Object c : commands(d)) sb.append(((Command) c).getLabel()).append(' ');
		return sb.toString().trim();
	}

	private static Vector commands(Displayable d) {
		try {
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			return (Vector) m.invoke(d);
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	/** A record of the app's store, its '\0' separators shown as ';'. */
	protected static String record(int id) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(STORE_NAME, false);
		try {
			return new String(rs.getRecord(id), "UTF-8").replace('\0', ';');
		} finally {
			rs.closeRecordStore();
		}
	}

	protected static int recordCount() throws Exception {
		RecordStore rs = RecordStore.openRecordStore(STORE_NAME, false);
		try {
			return rs.getNumRecords();
		} finally {
			rs.closeRecordStore();
		}
	}

	protected static Object get(Object target, String name) {
		try {
			Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	/** A send() made before the screen's request thread first waits is lost, so a test waits as a typing user does. */
	protected static void waitForWorker(Object screen, String field) {
		Thread worker = (Thread) get(screen, field);
		waitFor(() -> worker.getState() == Thread.State.WAITING);
	}

	/** Types text into a translate box and sends it once the box's request thread waits. */
	protected static void send(TextBox box, String text) {
		box.setString(text);
		waitForWorker(box, "requestThread");
		fire("Translate");
	}

	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause(10);
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) { }
	}
}
