/*
 * Fetches profile pictures for VK user ids one at a time and hands their local paths to native
 * code as "onPictureReady" messages. addPicture answers at once when the file is already in the
 * external files dir. Otherwise it queues the id and, the first time, starts a shared timer whose
 * task takes the head of the queue every second. The task asks the VK API for the user's photo
 * URLs and passes the first one found to a PictureDownloader. All state is static and shared by
 * every caller.
 */
package com.EvviTra.GoblinDefenders2VK;

import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureManager {
	static Cocos2dxActivity context;
	
	static boolean scheduled = false;
	static Timer task = new Timer();
	
	static List<String> objectsList = Collections.synchronizedList(new ArrayList<String>());
	static final TimerTask loader = new TimerTask() {
		
		@Override
		public void run() {
			if(objectsList.size() > 0)
			{
				final String id = objectsList.get(0);
				Log.d("VK", "request for user " + id + " pic started");
				VKRequest request = VKApi.users().get(VKParameters.from("user_id",id,"fields","photo_50,photo_100,photo_200"));
				request.executeWithListener(new VKRequest.VKRequestListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(VKResponse response) {
						Log.d("VK", "request for user " + id + " pic completed");
						VKList<VKApiUser> list = (VKList<VKApiUser>)response.parsedModel;
						if(list.size() > 0)
						{
							VKApiUser user = list.get(0);
							// The file name and the native message use the id from the response,
							// not the queued one.
							String id = Integer.toString(user.id);
							// Prefers the smallest photo: photo_50, then photo_100, then
							// photo_200; if all are null nothing is downloaded.
							String url = user.photo_50;
							if(url == null)
							{
								url = user.photo_100;
								if(url == null)
								{
									url = user.photo_200;
								}
							}
							if(url != null)
							{
								PictureDownloader downloader = new PictureDownloader(context, 1000);
								downloader.download(id,url,"onPictureReady");
							}
							else
							{
								Log.d("VK", "photo for user " + id + " returned null");
							}
						}
					}
					@Override
					public void onError(VKError error) {
						Log.d("VK", "request for user " + id + " pic failed");
			        }
				});
				// The id leaves the queue as soon as the request starts, before its reply arrives,
				// so a failed request is retried only if addPicture is called again.
				if(objectsList != null && objectsList.size() > 0)
				{
					objectsList.remove(id);
				}
			}
		}
	};
	
	public static final void addPicture(String pic, Cocos2dxActivity activity)
	{
		context = activity;
		File file = new File(context.getExternalFilesDir("").getAbsolutePath() + "/" + pic);
		if(file.exists())
		{
			final JSONObject params = new JSONObject();
			try {
				params.put("icon_path", file.getAbsolutePath());
				params.put("uid", pic);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			context.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidNDKHelper.SendMessageWithParameters("onPictureReady",params);
				}
			});
		}
		else if(!objectsList.contains(pic))
		{
			objectsList.add(pic);
			// The timer starts once, 100 ms after the first queued id, and then runs every second;
			// later ids just join the queue.
			if(!scheduled)
			{
				task.scheduleAtFixedRate(loader, 100, 1000);
				scheduled = true;
				Log.d("pm", "scheduled");
			}
		}
	}
	
	public static void clear()
	{
		objectsList.clear();
	}
}
