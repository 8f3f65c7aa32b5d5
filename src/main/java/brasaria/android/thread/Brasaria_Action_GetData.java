/*
 * Fetches a URL body as a UTF-8 string with blocking HttpURLConnection calls, so it belongs off
 * Android's main thread. Any non-200 status or exception collapses to null. Whenever a connection
 * was opened, it is disconnected in finally.
 */
package brasaria.android.thread;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import tools.android.logs.Logs;

public class Brasaria_Action_GetData {

	/**
	 * Fifteen seconds, applied both to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * HTTP GET of url, through the WAP proxy (port 80) when one is given. Returns the response
	 * body, or null without a network or when the request fails.
	 */
	public String GetData(String url, String proxy, boolean isnetenable) {
		if (!isnetenable) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			if (proxy != null) {
				// proxy is a host name or address; the port is fixed at 80.
				conn = (HttpURLConnection) new URL(url).openConnection(new Proxy(
						Proxy.Type.HTTP, new InetSocketAddress(proxy, 80)));
			} else {
				conn = (HttpURLConnection) new URL(url).openConnection();
			}
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logs.i("info", "GetData, response code == " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1 KB chunks until end of stream; the whole body is held in memory before
			// decoding.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
