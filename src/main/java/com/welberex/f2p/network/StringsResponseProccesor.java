/*
 * Returns each line of the stream as one list element, and gives setResponse the same lines joined
 * with a space after each.
 */
package com.welberex.f2p.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StringsResponseProccesor extends ResponseProcessor<ArrayList<String>> {
	@Override
	public ArrayList<String> getResponse(InputStream inputStream) throws IOException, LibException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		ArrayList<String> result = new ArrayList<String>();
		String line;
		StringBuilder sb = new StringBuilder();
		while ((line = reader.readLine()) != null) {
			result.add(line);
			// An empty stream yields an empty list and an empty string.
			sb.append(line + " ");
		}
		setResponse(sb.toString());
		return result;
	}
}
