/*
 * Sends one JSON body by POST over HttpURLConnection and reads the whole answer as UTF-8 text. For
 * a status of 400 or more it reads the error stream instead of the normal one. Any IOException
 * makes the result null, and the finally block disconnects whether or not the request succeeded.
 */
package com.bit.ads.core;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts JSON to the ad server. */
public class HttpPost {

	/** POSTs the JSON body and returns the answer's body, or null on an I/O failure. */
	public String sendJSON(JSONObject json, String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			OutputStream out = con.getOutputStream();
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			// For example, a 404 reads the error stream, which can be null when the server sent no
			// body.
			InputStream in = con.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			// With no stream to read, the buffer stays empty, so the result is "" rather than
			// null.
			return body.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

}
