package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKService;
import com.vk.sdk.api.model.VKUsersArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a VK API request (social service): the VK service answers it, and the listener is
 * called on the main looper.
 */
public class VKRequest {
	private final String method;
	private final VKParameters params;

	public VKRequest(String method, VKParameters params) {
		this.method = method;
		this.params = params == null ? new VKParameters() : params;
	}

	public VKParameters getPreparedParameters() {
		return params;
	}

	/** The service's answer: a VKResponse, or a VKError. */
	Object execute() {
		try {
			JSONObject json = VKService.call(method, params);
			JSONObject error = json.optJSONObject("error");
			if (error != null) {
				VKError vkError = new VKError(VKError.VK_API_ERROR);
				vkError.apiError = new VKError(error.getInt("error_code"));
				vkError.apiError.errorMessage = error.getString("error_msg");
				vkError.errorMessage = error.getString("error_msg");
				vkError.errorReason = method;
				return vkError;
			}
			VKResponse response = new VKResponse();
			response.json = json;
			response.request = this;
			if (method.equals("users.get")) {
				response.parsedModel = VKUsersArray.parse(json.getJSONArray("response"));
			} else if (method.equals("friends.get")) {
				response.parsedModel = VKUsersArray.parse(json.getJSONObject("response").getJSONArray("items"));
			}
			return response;
		} catch (JSONException e) {
			VKError vkError = new VKError(-102);
			vkError.errorMessage = e.getMessage();
			return vkError;
		}
	}

	public void executeWithListener(final VKRequestListener listener) {
		// Unlike the SDK, which works off the main thread and only reports there, the whole call
		// to VKService runs on the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Object answer = execute();
				if (answer instanceof VKResponse) {
					listener.onComplete((VKResponse) answer);
				} else {
					listener.onError((VKError) answer);
				}
			}
		});
	}

	public abstract static class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}
	}
}
