/*
 * Long-lived worker that performs one HTTP POST at a time for the translate screen. run holds the
 * object's monitor and waits. send stores the URL and body and notifies it. shutdown clears running
 * and notifies, so the loop ends. cancel closes the open streams from another thread. Each request
 * ends in one onResponse call, carrying either the raw body or an error text, unless it was
 * cancelled.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpRequestThread extends Thread {
	private Motra app;
	private SpinnerCanvas statusScreen;
	private ResponseListener callback;
	private HttpConnection connection;
	private InputStream inputStream;
	private OutputStream outputStream;
	private boolean running;
	private boolean cancelled;
	private String postData;
	private String url;

	public HttpRequestThread(Motra app, SpinnerCanvas statusScreen, ResponseListener callback) {
		this.app = app;
		this.statusScreen = statusScreen;
		this.callback = callback;
		running = true;
		cancelled = false;
	}

	public synchronized void run() {
		while (running) {
			try {
				wait();
			} catch (InterruptedException ex) { }
			if (running) performRequest();
		}
	}

	/**
	 * Synchronized like run, so a send made while a request is in progress blocks until the worker
	 * returns to wait(). A cancel made before this send belongs to an earlier request.
	 */
	public synchronized void send(String url, String postData) {
		this.url = url;
		this.postData = postData;
		cancelled = false;
		notify();
	}

	/**
	 * Not synchronized, so it can run while performRequest holds the monitor. Closing the streams
	 * lets the blocked I/O call end with an exception.
	 */
	public void cancel() {
		cancelled = true;
		if (outputStream != null) try { outputStream.close(); } catch (IOException ex) { }
		if (inputStream != null) try { inputStream.close(); } catch (IOException ex) { }
		if (connection != null) try { connection.close(); } catch (IOException ex) { }
	}

	public synchronized void shutdown() {
		running = false;
		notify();
	}

	private void performRequest() {
		byte[] responseBuffer = null;
		String errorMessage = null;
		boolean error = false;
		try {
			int c;
			byte[] postDataBytes = postData.getBytes(app.store.getEncoding());
			int bytesSent = postDataBytes.length;

			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Length", Integer.toString(bytesSent));
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0 MicroKernel 1.0");

			statusScreen.setText("Sending...");
			outputStream = connection.openOutputStream();
			outputStream.write(postDataBytes);
			statusScreen.setText("Receiving...");
			inputStream = connection.openInputStream();
			// A positive Content-Length sizes the buffer exactly and is read in full; otherwise
			// the body is read in 2656-byte pieces up to its end and passed on at its read size.
			int responseLen = (int) connection.getLength();
			if (responseLen > 0) {
				responseBuffer = new byte[responseLen];
				new DataInputStream(inputStream).readFully(responseBuffer);
			} else {
				ByteArrayOutputStream received = new ByteArrayOutputStream();
				responseBuffer = new byte[2656];
				while ((c = inputStream.read(responseBuffer)) != -1) received.write(responseBuffer, 0, c);
				responseBuffer = received.toByteArray();
			}
		} catch (IOException ex) {
			error = true;
			errorMessage = ex.getMessage();
		} catch (SecurityException ex) {
			error = true;
			errorMessage = ex.getMessage();
		} catch (Exception ex) { 
			error = true;
			errorMessage = ex.getMessage();
		} finally {
			// After a cancel, the cancelling thread has already closed the streams, so they are
			// not closed again here.
			if (!cancelled) {
				if (outputStream != null) try { outputStream.close(); } catch (IOException ex) { }
				if (inputStream != null) try { inputStream.close(); } catch (IOException ex) { }
				if (connection != null) try { connection.close(); } catch (IOException ex) { }
			}
		}
		if (error) {
			if (errorMessage == null) errorMessage = "Couldn't connect to server";
			// Seven zero digits form a response header with empty description and banner lengths,
			// so TranslateBox shows the ERR text as the translation. A cancelled request sends no
			// callback, whether it failed or not.
			if (!cancelled) callback.onResponse(("0000000ERR:" + errorMessage).getBytes());
		} else if (!cancelled) callback.onResponse(responseBuffer);
	}
}
