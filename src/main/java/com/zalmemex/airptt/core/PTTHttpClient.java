package com.zalmemex.airptt.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.zalmemex.tblock.android.util.Logger;

/**
 * HTTP access to the PTT gateway: its base URL from a host and port, the domain of a login id,
 * and one blocking request that returns the status and body.
 */
public class PTTHttpClient {
	/** Connect and read timeout in ms. */
	private static final int TIMEOUT = 5000;

	/**
	 * "http://host:port", or "" when the host or port is empty or the port is not a number.
	 */
	public static String getURL(String host, String port) {
		if (host == null || port == null || host.trim().length() == 0 || port.trim().length() == 0)
			return "";
		try {
			return "http://" + host.trim() + ":" + Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * The domain of a login id ("user@domain"), or "" when it has none.
	 */
	public static String getIdDomain(String userId) {
		if (userId == null)
			return "";
		int at = userId.indexOf('@');
		if (at < 0)
			return "";
		return userId.substring(at + 1).replace("\r", "").replace("\n", "").trim();
	}

	/**
	 * Sends a GET (form null) or a form POST and puts the response body into body. Returns the
	 * HTTP status, or 0 when the gateway could not be reached.
	 */
	public static int request(String url, String form, StringBuilder body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			int status = conn.getResponseCode();
			InputStream is = (status < 400) ? conn.getInputStream() : conn.getErrorStream();
			if (is != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) > 0)
					bos.write(buf, 0, n);
				is.close();
				body.append(bos.toString("UTF-8"));
			}
			if (Logger.isDebugEnabled())
				Logger.debug(PTTHttpClient.class.getSimpleName(), "request " + url + " status=" + status);
			return status;
		} catch (Exception e) {
			Logger.error(PTTHttpClient.class.getSimpleName(), "request " + url + " Exception", e);
			return 0;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
