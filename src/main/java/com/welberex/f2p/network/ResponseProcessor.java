package com.welberex.f2p.network;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the stream of a reply into a value of type T, keeping the reply's text.
 */
public abstract class ResponseProcessor<T> {
	private String response;

	public abstract T getResponse(InputStream inputStream) throws IOException, LibException;

	protected void setResponse(String response) {
		this.response = response;
	}

	@Override
	public String toString() {
		return String.valueOf(response);
	}
}
