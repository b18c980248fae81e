/*
 * Encodes a string map as a form body and POSTs it on a new thread for each call. It then reads
 * the whole reply as UTF-8 text. post returns at once, and the outcome reaches the listener later.
 * Any exception is caught and reported as onError, such as a null url, a null key or value, or a
 * timeout.
 */
package com.elravik.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a form POST on a background thread. The listener is called on that thread: with the body
 * when the server answers 200, with onError for any other answer or a failed request.
 */
public class SdkHttpTask {
	public static void post(final String url, final Map<String, String> params,
			final SdkHttpListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					StringBuilder form = new StringBuilder();
					// '&' goes only between pairs, so an empty map sends an empty body. Pair order
					// follows the map's iteration order.
					for (Map.Entry<String, String> e : params.entrySet()) {
						if (form.length() > 0) {
							form.append('&');
						}
						form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Ten-second limits on connecting and on each read keep the worker from
					// blocking forever. A timeout ends in the catch, which calls onError.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// Any status but 200 counts as failure, even another 2xx, and that body is
					// never read.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						listener.onError();
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						bytes.write(buf, 0, n);
					}
					in.close();
					body = bytes.toString("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError();
					return;
				}
				// This call sits outside the try, so an exception thrown by onResponse is not
				// turned into an onError.
				listener.onResponse(body);
			}
		}).start();
	}
}
