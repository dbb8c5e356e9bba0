/**
 * Receives the raw response bytes, or an error text, from HttpRequestThread.
 */
public interface ResponseListener {
	public void onResponse(byte[] response);
}
