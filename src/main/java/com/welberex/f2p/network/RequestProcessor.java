/*
 * Runs one blocking HTTP exchange described by a RequestData: open the connection, write the body
 * if there is one, check the status, then let the request's ResponseProcessor read the stream and
 * getResult turn that into the caller's value. Callers run it off the main thread, as
 * SubscriberActivity does through BackgroundExecutor.
 */
package com.welberex.f2p.network;

import android.content.Context;
import android.util.Log;

import com.welberex.f2p.data.RequestData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Sends a request over HttpURLConnection and hands the reply to the request's processor.
 */
public class RequestProcessor {
	private static final String TAG = "RequestProcessor";
	public static final int CONNECTION_FAILED = -1001;

	/**
	 * A failed connection is a LibException with CONNECTION_FAILED; an HTTP error status is one
	 * with that status as its code.
	 */
	public static <T, R> T sendRequest(Context context, RequestData<T, R> data) throws LibException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) data.getUrl().openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(data.getMethod().name());
			// A body is written only for POST, so a GET's body is ignored; JSON requests also get
			// a JSON content type.
			if (data.getMethod() == RequestData.Method.POST && data.getBody() != null) {
				connection.setDoOutput(true);
				if (data.isJson()) {
					connection.setRequestProperty("Content-Type", "application/json");
				}
				OutputStream out = connection.getOutputStream();
				out.write(data.getBody().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// A status of 400 or more is an error; e.g. 404 becomes a LibException with code 404,
			// while lower statuses are read as replies.
			if (status >= 400) {
				throw new LibException(new IOException("HTTP status " + status), status);
			}
			InputStream in = connection.getInputStream();
			try {
				R processed = data.getProcessor().getResponse(in);
				Log.d(TAG, data.getUrl() + " -> " + data.getProcessor());
				return data.getResult(processed);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new LibException(e, CONNECTION_FAILED);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
