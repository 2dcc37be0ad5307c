/*
 * Both calls open their own connection, hand it to readBody, and disconnect in a finally block
 * even when reading throws. readBody picks the error stream for statuses of 400 or more and the
 * input stream otherwise. A missing stream becomes an IOException that names the status code.
 */
package com.bit.uniondaily.system;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls over HttpURLConnection; both return the response body (also on an error
 * status). Failures surface as IOException.
 */
public class HTTPPost {

	public String getHttpData(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("GET");
			return readBody(con);
		} finally {
			con.disconnect();
		}
	}

	public String sendJSON(JSONObject json, String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			// Asks the server for a JSON answer as well as declaring the body as JSON.
			con.setRequestProperty("Accept", "application/json");
			OutputStream out = con.getOutputStream();
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				// Closing in a finally releases the stream even if the write fails, and the body
				// is fully sent before the response code is read.
				out.close();
			}
			return readBody(con);
		} finally {
			con.disconnect();
		}
	}

	private String readBody(HttpURLConnection con) throws IOException {
		// For example, a 200 reads getInputStream and a 404 reads getErrorStream.
		InputStream in = con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream();
		if (in == null) {
			// For example, a 500 with no body ends as an IOException with the message "HTTP 500
			// without body" instead of an empty string.
			throw new IOException("HTTP " + con.getResponseCode() + " without body");
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			// Bytes are gathered first and decoded once, so a multibyte UTF-8 character split
			// across two reads still decodes correctly.
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
