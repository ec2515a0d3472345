package com.welberex.f2p.network;

/**
 * A failed request or reply, with a code: an HTTP error status, or the library's own code.
 */
public class LibException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int code;

	public LibException(Exception cause, int code) {
		super(cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
