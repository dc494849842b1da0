package com.quatedex.connector;

import android.content.Context;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APIConnector {

	private static final int timeout = 15000;

	/**
	 * Blocking form POST, so it runs on a worker thread. The answer comes back parsed as JSON, or
	 * null on any failure (no connection, timeout, an answer other than 2xx, a body that is not
	 * JSON): it never throws, or the caller's spinner would stay up.
	 * @param context the caller
	 * @param url the API address
	 * @param data the form body, e.g. "inviteSenderId=..."
	 * @return JSONObject or null
	 */
	public static JSONObject post(Context context, String url, String data) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(data.getBytes("UTF-8"));
			outputStream.close();

			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line).append('\n');
			}
			reader.close();
			return new JSONObject(body.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
