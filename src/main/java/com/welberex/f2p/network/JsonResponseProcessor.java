/*
 * Reads a stream as text lines and parses them as one JSON object, which is returned.
 */
package com.welberex.f2p.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseProcessor extends ResponseProcessor<JSONObject> {
	@Override
	public JSONObject getResponse(InputStream inputStream) throws IOException, LibException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// readLine strips line ends; appending '\r' keeps lines apart, and the JSON parser
			// treats it as whitespace.
			builder.append(line).append('\r');
		}
		reader.close();
		JSONObject result = null;
		try {
			result = new JSONObject(builder.toString());
		}
		catch (JSONException e) {
			throw new LibException(e, 303);
		}
		// setResponse gets the object's re-serialized toString form, not the raw text read.
		setResponse(result.toString());
		return result;
	}
}
