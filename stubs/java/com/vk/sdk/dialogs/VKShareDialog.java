package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;

/**
 * Stand-in for the VK SDK's share dialog (social service): Post puts the story on the signed-in
 * user's wall and reports the post's id; Cancel reports the cancel.
 */
public class VKShareDialog extends DialogFragment {
	public interface VKShareDialogListener {
		void onVkShareComplete(int postId);

		void onVkShareCancel();
	}

	private String text;
	private VKPhotoArray photos = new VKPhotoArray();
	private String linkTitle;
	private String link;
	private VKShareDialogListener listener;

	public VKShareDialog setText(String text) {
		this.text = text;
		return this;
	}

	public VKShareDialog setUploadedPhotos(VKPhotoArray photos) {
		this.photos = photos;
		return this;
	}

	public VKShareDialog setAttachmentLink(String title, String link) {
		this.linkTitle = title;
		this.link = link;
		return this;
	}

	public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A plain AlertDialog stands in for the SDK's own share layout, so uploaded photos are not
		// previewed.
		return new AlertDialog.Builder(getActivity()).setTitle(linkTitle).setMessage(text + "\n" + link)
				.setPositiveButton("Post", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						post();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onVkShareCancel();
					}
				}).create();
	}

	private void post() {
		StringBuilder attachments = new StringBuilder();
		for (VKApiPhoto photo : photos) {
			attachments.append(photo.photo).append(',');
		}
		attachments.append(link);
		new VKRequest("wall.post", VKParameters.from("message", text, "attachments", attachments.toString()))
				.executeWithListener(new VKRequest.VKRequestListener() {
					@Override
					public void onComplete(VKResponse response) {
						listener.onVkShareComplete(response.json.optJSONObject("response").optInt("post_id"));
					}

					@Override
					public void onError(VKError error) {
						listener.onVkShareCancel();
					}
				});
	}
}
