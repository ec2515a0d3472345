/*
 * Downloads one picture into the app's external files directory through the system
 * DownloadManager. When that download finishes, it sends the local path and id to native code
 * through AndroidNDKHelper on the GL thread. The constructor registers the completion receiver and
 * download sets the id it waits for, so each instance suits a single download call. The activity
 * is held in a static field, so constructing any instance replaces it for all of them.
 */
package com.EvviTra.GoblinDefenders2VK;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.easyndk.classes.AndroidNDKHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureDownloader {
	private static Cocos2dxActivity appContext;
	private String callback;
	private String id;
	private String path;
	private int timeout;
	private long downloadId = -1;
	/**
	 * Handles the ACTION_DOWNLOAD_COMPLETE broadcast of this instance's download only, with the
	 * id, path and callback it stored, then unregisters itself.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)
					&& intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
				// Unregistering here lets each instance report at most one completion; broadcasts
				// for other download ids are ignored and leave it registered.
				appContext.unregisterReceiver(this);
				final JSONObject params = new JSONObject();
				try {
					params.put("icon_path", path);
					params.put("uid", id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The native message is posted to the GL thread instead of being sent from the
				// broadcast callback.
				appContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						AndroidNDKHelper.SendMessageWithParameters(callback,params);
					}
				});
	        }
		}
	};

	public PictureDownloader(Cocos2dxActivity app, int time)
	{
		appContext = app;
		timeout = time;
		appContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	/**
	 * Expects params as id, url, callback name; fewer than three throws
	 * ArrayIndexOutOfBoundsException before anything is queued.
	 */
	public void download(String ... params)
	{
		id = params[0];
		Uri uri = Uri.parse(params[1]);
		callback = params[2];

		try
		{
			DownloadManager mgr = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// The file name is the id itself, so id "42" gives <external files dir>/42, the same
			// path as the destination set below and the one PictureManager checks.
			path = appContext.getExternalFilesDir("").getAbsolutePath() + "/" + id;
			request.setAllowedNetworkTypes(
					DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE)
					.setShowRunningNotification(false) 
					.setVisibleInDownloadsUi(false)
					.setDestinationInExternalFilesDir(appContext, "", id);
			if (mgr != null && request != null) downloadId = mgr.enqueue(request);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
