package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.widget.EditText;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK SDK's captcha dialog (sign-in service): asks for the code over the activity
 * on top.
 */
public class VKCaptchaDialog {
	private final VKError captchaError;

	public VKCaptchaDialog(VKError captchaError) {
		this.captchaError = captchaError;
	}

	public void show() {
		new AlertDialog.Builder(VKUIHelper.getTopActivity()).setTitle("Captcha").setMessage(captchaError.errorMessage)
				.setView(new EditText(VKUIHelper.getTopActivity())).setPositiveButton("OK", null).show();
	}
}
