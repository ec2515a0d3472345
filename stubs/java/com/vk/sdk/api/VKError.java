package com.vk.sdk.api;

/**
 * Stand-in for a VK SDK error (social service). An API error has code VK_API_ERROR and the
 * service's error, with its code, in apiError.
 */
public class VKError {
	public static final int VK_API_ERROR = -101;

	public VKError apiError;
	public int errorCode;
	public String errorMessage;
	public String errorReason;

	public VKError(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "VKError (" + errorCode + ": " + errorMessage + ")";
	}
}
