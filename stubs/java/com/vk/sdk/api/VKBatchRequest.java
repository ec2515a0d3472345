package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a VK batch of requests (social service): answered in order on the main looper, or
 * with the first error.
 */
public class VKBatchRequest {
	private final VKRequest[] requests;

	public VKBatchRequest(VKRequest... requests) {
		this.requests = requests;
	}

	public void executeWithListener(final VKBatchRequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				VKResponse[] responses = new VKResponse[requests.length];
				for (int i = 0; i < requests.length; i++) {
					Object answer = requests[i].execute();
					if (answer instanceof VKError) {
						listener.onError((VKError) answer);
						return;
					}
					responses[i] = (VKResponse) answer;
				}
				listener.onComplete(responses);
			}
		});
	}

	public abstract static class VKBatchRequestListener {
		public void onComplete(VKResponse[] responses) {
		}

		public void onError(VKError error) {
		}
	}
}
