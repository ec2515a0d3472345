/*
 * Bridges the Cocos2d-x game's native code to Android services: VK login, friends, groups,
 * requests and sharing; Google Play in-app billing with server receipt checks; ads, the offerwall,
 * analytics, local notifications and system dialogs. Native code calls the public methods, either
 * as JNI statics or as JSONObject-taking handlers routed through AndroidNDKHelper, and gets
 * answers back as named messages or through the native methods declared here. Static state holds
 * the active purchase, the activity in `me` and cached billing data between a request and its
 * asynchronous callback. onCreate must run first, because nearly every static helper dereferences
 * `me` or `mHelper`.
 */
package com.EvviTra.GoblinDefenders2VK;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welberex.biglib.utils.chartboost.ChartboostHelper;
import com.welberex.biglib.utils.sponsorpay.SponsorPayHelper;
import com.welberex.f2p.common.BackgroundExecutor;
import com.welberex.statwrapper.AlaStatWrapper;
import com.welberex.subscriber.SubscriberActivity;
import com.welberex.biglib.payments.googleplay.iabhelper.IabException;
import com.welberex.biglib.payments.googleplay.iabhelper.IabHelper;
import com.welberex.biglib.payments.googleplay.iabhelper.IabResult;
import com.welberex.biglib.payments.googleplay.iabhelper.Inventory;
import com.welberex.biglib.payments.googleplay.iabhelper.Purchase;
import com.welberex.biglib.payments.googleplay.iabhelper.SkuDetails;
import com.android.vending.billing.IInAppBillingService;
import com.chartboost.sdk.ChartboostDelegate;
import com.crashlytics.android.Crashlytics;
import com.easyndk.classes.AndroidNDKHelper;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.AccountPicker;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKBatchRequest;
import com.vk.sdk.api.VKBatchRequest.VKBatchRequestListener;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKRequest.VKRequestListener;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKUsersArray;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.dialogs.VKShareDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.fmod.FMOD;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoblinDefenders extends Cocos2dxActivity{
     
	/**
	 * Billing helper created in initIAB and shared by every purchase, restore and price query;
	 * onDestroy disposes it and sets it to null, after which those calls fail with exceptions that
	 * they catch.
	 */
	static IabHelper mHelper;
	/**
	 * Parameters of the purchase in progress, saved by buyGear so that the purchase and consume
	 * listeners and the post-login replay in initIAB can use them after the asynchronous flow
	 * returns.
	 */
	static String inAppID, inAppEvent, flyerMsg;
	/**
	 * inAppConsumable picks which path a successful purchase takes; asyncOperationActive is set
	 * while a multi-item consumption runs and makes restoreConsumablePurchases return early.
	 */
	static boolean inAppConsumable, asyncOperationActive;
    /**
     * Currency of the last price lookup, passed with the purchase amount to revenue tracking; it
     * stays empty until buyGear or getInAppDetails finds SKU details.
     */
    static String inAppCurrencyCode = "";
    private static int usersProcessed = 0;
    
	/**
	 * Application context captured in onCreate, so it outlives this activity instance.
	 */
	public static Context appContext;
	/**
	 * Decimal string of the device UUID's hashCode, used as the user identifier given to the
	 * offerwall helper.
	 */
	private static String hash;
	/**
	 * Read from the manifest metadata in onCreate; it selects which receipt validation endpoint
	 * validReceipt posts to.
	 */
	private static boolean isDistributionBuild;
	/**
	 * Offerwall reward accumulated by the SponsorPay listener until native code collects it with
	 * queryGear and clears it with gotGear.
	 */
	private static int reward;
	
    /**
     * Window decor view whose system UI flags the immersive-mode code changes.
     */
    private static View mDecorView;
    /**
     * Language code seen at startup or at the last change, compared in onConfigurationChanged.
     */
    private static String currentLocale;
    static{
    	// The native methods declared in this class only resolve after these libraries are loaded,
    	// so loading happens when the class is initialised, before any instance exists.
    	System.loadLibrary("fmod");
    	System.loadLibrary("fmodstudio");
    	System.loadLibrary("game");
    }
    
	/**
	 * The running activity, set in onCreate; static entry points called from native code use it
	 * for context, dialogs and thread hops.
	 */
	static GoblinDefenders me;
	
	private static ProgressDialog progressDialog;
	private static final int INITIAL_HIDE_DELAY = 300;
	public static final int GOOGLE_LOGIN_ACTIVITY_RESULT = 123;
	
	/**
	 * Billing callbacks arrive on the UI thread or on a background executor, but the native
	 * completeTransaction must run on the GL thread, so every result goes through this hop. The
	 * results passed in this class are 0 for a validated new purchase or consumption, 2 for a
	 * validated restore, and 1 for any failure.
	 */
	static void completeTransactionOnGLThread(final String productID, final int result){
		me.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				completeTransaction(productID, result);
			}
		});
	}
	
    /**
     * Request code handed to launchPurchaseFlow; it is stored so that the post-login replay can
     * reuse it.
     */
    private static int inAppTag;
	
    /**
     * Inventory with SKU details, filled by the first getInAppDetails query that completes and
     * reused afterwards, so prices are fetched only once per process.
     */
    private static Inventory mInventory = null;
    
    /**
     * Maps a notification id to its scheduled firing time in epoch seconds; sendNotification,
     * removeNotificationWithId and timeToNotificationWithId keep it in line with the alarms.
     */
    private static Map<Integer, Integer> notifications = new HashMap<Integer, Integer>(); 
    
    /**
     * Fetches the logged-in user's id, name and photo URLs, sends them to native code, then
     * refreshes the cached profile picture. The request names no user, and only the first element
     * of the parsed list is read.
     */
    public void GetUserInfoVK(JSONObject prms){
    	VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name,photo_50,photo_100,photo_200")).executeWithListener(new VKRequestListener(){
			@Override
			public void onComplete(VKResponse response) {
				VKList<VKApiUser> users = (VKList<VKApiUser>)response.parsedModel;
				VKApiUser user = users.get(0);
				String id = Integer.toString(user.id);
				JSONObject json = new JSONObject();
				try{
					json.put("id", id);
					json.put("name", user.first_name + " " +user.last_name);
					json.put("publish", "YES");
				}catch(JSONException e){
					e.printStackTrace();
				}
				// Takes the largest photo that is present: 200, then 100, then 50. If all three
				// are null, no download is started.
				String photo = user.photo_200;
				if (photo == null){
				    photo = user.photo_100;
				    if (photo == null){
				        photo = user.photo_50;
				    }
				}
				
				// Both messages carry the same JSON, with id, full name and a fixed publish flag.
				AndroidNDKHelper.SendMessageWithParameters("onCheckGroups", json);
				AndroidNDKHelper.SendMessageWithParameters("onGotUserInfo", json);
				// Any cached file named "profile" plus the id is deleted before downloading, so
				// that the new picture replaces the old one under the same name and the native
				// cache entry is dropped.
				if(photo != null){
				    try {
                        JSONObject params = new JSONObject();
                        params.put("id", "profile"+id);
                        DeletePictureVK(params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				    PictureDownloader downloader = new PictureDownloader(me, 1000);
                    downloader.download("profile"+id, photo, "onProfilePictureReady");
				}
			}
			
			@Override
			public void onError(VKError error) {
			    try{
		            // Only an API error with code 5 is reported, as onAuthError; other failures,
		            // and a null error, are ignored. The other VK handlers below use the same
		            // pattern.
		            if (error != null && error.apiError != null && error.apiError.errorCode == 5){
		                AndroidNDKHelper.SendMessageWithParameters("onAuthError", null);
		            }
		        }catch(Exception e){
		            e.printStackTrace();
		        }
			}
		});
    }
    
    /**
     * Starts VK authorization with the scopes in sVkScope. The outcome comes back through
     * vkListener, after onActivityResult has passed the result to VKUIHelper.
     */
    public void LoginVK(JSONObject prms){
    	Log.d("VK", "login");
    	VKSdk.authorize(sVkScope, true, false);
    }
    
    /**
     * Sends onLoginSuccessful only when a stored session can be woken; when there is none, nothing
     * is sent and native code gets no reply.
     */
    public void CheckIfLoggedInVK(JSONObject prms){
    	Log.d("VK", "login check");
    	if(VKSdk.wakeUpSession()){
    		JSONObject json = new JSONObject();
			try{
				json.put("id", VKSdk.getAccessToken().userId);
			}catch(JSONException e){
				e.printStackTrace();
			}
    		AndroidNDKHelper.SendMessageWithParameters("onLoginSuccessful", json);
    	}
    }
    
    /**
     * Asks VK to join the group named by "group"; on success onJoinedGroup carries the same group
     * id back. A missing "group" key throws before any request is made.
     */
    public void JoinGroupVK(JSONObject prms) throws JSONException{
    	final String group = prms.getString("group");
    	
    	VKApi.groups().join(VKParameters.from("group_id", group)).executeWithListener(new VKRequestListener(){
			@Override
			public void onComplete(VKResponse response) {
				try{
					JSONObject groupJoinedParams = new JSONObject();
					groupJoinedParams.put("groupID", group);
					AndroidNDKHelper.SendMessageWithParameters("onJoinedGroup", groupJoinedParams);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(VKError error) {
				try{
		            if (error != null && error.apiError != null && error.apiError.errorCode == 5){
		                AndroidNDKHelper.SendMessageWithParameters("onAuthError", null);
		            }
		        }catch(Exception e){
		            e.printStackTrace();
		        }
			}
		});
    }

    /**
     * Answers at once with onGetPermission; no VK request is made.
     */
    public void RequestPermissionVK(JSONObject prms) {
    	AndroidNDKHelper.SendMessageWithParameters("onGetPermission", null);
    }

    /**
     * First checks through users.isAppUser that the user still has the app installed, and only
     * then opens the VK share dialog; a zero answer becomes onAuthError instead.
     */
    public void PostStoryVK(final JSONObject prms) throws JSONException{
    	final VKRequest req = VKApi.users().isAppUser();
		req.executeWithListener(new VKRequestListener(){
    		public void onComplete (VKResponse response){
    			try {
					int num = response.json.getInt("response");
					if(num == 0){
						AndroidNDKHelper.SendMessageWithParameters("onAuthError", null);
					}else{
						String title = prms.getString("title");
		    			String message = prms.getString("message");
		    			final String link = prms.getString("store");
		    			final String photo = prms.getString("picture");
		    			// Example: title "Win" and message "Level 5" give the post text
		    			// "Win\nLevel 5". The "store" link is attached under the game title.
		    			final String postText = title + "\n" + message;
		    			
		    			VKPhotoArray photos = new VKPhotoArray();
		    			photos.add(new VKApiPhoto(photo));
		    			
		    			// The dialog needs the activity's support fragment manager. Publishing
		    			// sends onStoryPublished, and cancelling sends onShareDialogClosed, so
		    			// native code hears about both outcomes.
		    			new VKShareDialog()
    		        	.setText(postText)
    		        	.setUploadedPhotos(photos)
    		        	.setAttachmentLink("Goblin Defenders 2", link)
    		        	.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
    		        		@Override
    		        		public void onVkShareComplete(int postId) {
    		        		    AndroidNDKHelper.SendMessageWithParameters("onStoryPublished", null);
    		        		}
    		        
    		        		@Override
    		        		public void onVkShareCancel() {
    		        			Log.d("VK", "User canceled story publishing.");
    		        			AndroidNDKHelper.SendMessageWithParameters("onShareDialogClosed", null);
    		        		}
    		        }).show(getSupportFragmentManager(), "VK_SHARE_DIALOG"); 
					}
				}catch (JSONException e) {
					Log.d("vk", "checkAuth fail");
					e.printStackTrace();
				}
    		}
    		public void onError(VKError error)  {
		    	if (error != null && error.apiError != null && error.apiError.errorCode == 5){
		            AndroidNDKHelper.SendMessageWithParameters("onAuthError", null);
		        }
		    } 
    	});
    }
    
    /**
     * Receives VK SDK session events: an expired token becomes onLogout, a new or accepted token
     * becomes onLoginSuccessful with the user id, and a captcha request shows the SDK's captcha
     * dialog.
     */
    private final VKSdkListener vkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }
        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
        	AndroidNDKHelper.SendMessageWithParameters("onLogout", null);
        }
        // A denied authorization sends nothing to native code.
        @Override
        public void onAccessDenied(VKError authorizationError) {
        }
        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
        	JSONObject json = new JSONObject();
			try{
				json.put("id", newToken.userId);
			}catch(JSONException e){
				e.printStackTrace();
			}
        	AndroidNDKHelper.SendMessageWithParameters("onLoginSuccessful", json);
        }
        @Override
        public void onAcceptUserToken(VKAccessToken token) {
        	JSONObject json = new JSONObject();
			try{
				json.put("id", token.userId);
			}catch(JSONException e){
				e.printStackTrace();
			}
        	AndroidNDKHelper.SendMessageWithParameters("onLoginSuccessful", json);
        }
    };
    
    public void PostScoreVK(final JSONObject prms) throws JSONException{
    	prms.getString("score");
    }
    
    /**
     * Collects every friend into one JSON object keyed by the decimal user id, with "first last"
     * as the value, and sends it as onGotUserAllFriend.
     */
    public void GetAllFriendsVK(final JSONObject prms){
    	VKRequest req = VKApi.friends().get(VKParameters.from("fields", "first_name,last_name"));
    	req.executeWithListener (new VKRequestListener(){			
    		public void onComplete (VKResponse response){
    			try {
					JSONObject jsonFriends = new JSONObject();
					VKUsersArray array = (VKUsersArray) response.parsedModel;
					for(int i = 0; i<array.size(); i++){
						VKApiUser user = array.get(i);
						String id = Integer.toString(user.getId());
						String name = user.first_name + " "+user.last_name;
						jsonFriends.put(id, name);
					}
					AndroidNDKHelper.SendMessageWithParameters("onGotUserAllFriend", jsonFriends);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
		    public void onError(VKError error)  {
		    	try{
		            if (error != null && error.apiError != null && error.apiError.errorCode == 5){
		                AndroidNDKHelper.SendMessageWithParameters("onAuthError", null);
		            }
		        }catch(Exception e){
		            e.printStackTrace();
		        }
		    } 
    	});
    }
    
    /**
     * One in-flight flag for each kind of friend list ("invite" and "request"), so GetFriendsVK
     * starts at most one request of each kind at a time.
     */
    private static boolean getFriendInviteActive = false;
    private static boolean getFriendNotInviteActive = false;
    
    /**
     * Calls apps.getFriendsList with type invite when "invite" parses above zero, otherwise with
     * type request, and "limit" as the count. A non-numeric "invite" throws NumberFormatException
     * before any flag is set.
     */
    public void GetFriendsVK(final JSONObject prms) throws JSONException{
    	Log.d("VK", "get friends");
    	
    	int invite = Integer.parseInt(prms.getString("invite"));
    	final boolean isInvite = invite > 0;
    	String limit = prms.getString("limit");
    	
    	// A call of a kind that is already in flight is dropped, and no reply is sent for it.
    	if((getFriendInviteActive && isInvite) || (getFriendNotInviteActive && !isInvite)){
    		return;
    	}
    	VKRequest request = new VKRequest("apps.getFriendsList", VKParameters.from("extended", "1", "count", limit, "type", invite > 0 ? "invite" : "request"));
		if(isInvite){
			getFriendInviteActive = true; 
		}else{
			getFriendNotInviteActive = true;
		}
		request.executeWithListener(new VKRequestListener(){
    		public void onComplete(VKResponse response) {
    			try {
					JSONObject jsonFriends = new JSONObject();
					JSONArray users = response.json.getJSONObject("response").getJSONArray("items");
					for(int i = 0; i<users.length(); i++){
						JSONObject user = (JSONObject) users.get(i);
						String id = Integer.toString(user.getInt("id"));
						String name = user.getString("first_name")+" "+user.getString("last_name");
						jsonFriends.put(id, name);
					}
					// The original "invite" string is added next to the id keys, so native code
					// can tell which list arrived; for example {"123":"First Last","invite":"1"}.
					jsonFriends.put("invite", prms.getString("invite"));
					AndroidNDKHelper.SendMessageWithParameters("onGotFriends", jsonFriends);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if(isInvite){
						getFriendInviteActive = false;
					}else{
						getFriendNotInviteActive = false;
					}
				}
    		}
    		// The error path must clear the flag as well, or that kind of request could never run
    		// again.
    		public void onError(VKError error)  {
    			if(isInvite){
					getFriendInviteActive = false;
				}else{
					getFriendNotInviteActive = false;
				}
		    	try{
		            if (error != null && error.apiError != null && error.apiError.errorCode == 5){
		                AndroidNDKHelper.SendMessageWithParameters("onAuthError", null);
		            }
		        }catch(Exception e){
		            e.printStackTrace();
		        }
		    } 
    	});
    }
    
    /**
     * Builds one groups.isMember request for each group id in "groups" for user "id" and runs them
     * together as one batch; the elements of "groups" must be strings, or the cast throws.
     */
    public void CheckIfJoinedGroupsVK(final JSONObject prms) throws JSONException{
    	JSONArray groups = prms.getJSONArray("groups");
    	String userId = prms.getString("id");
    	VKRequest[] requests = new VKRequest[groups.length()];
    	for(int i=0; i<groups.length(); i++){
    		String group = (String) groups.get(i);
    		VKRequest groupRequest = VKApi.groups().isMember(VKParameters.from("group_id", group, "user_id", userId));
    		requests[i] = groupRequest;
    	}
    	VKBatchRequest batch = new VKBatchRequest(requests);
    	batch.executeWithListener(new VKBatchRequestListener(){
    		public void onComplete(VKResponse[] responses) {
    			super.onComplete(responses);
    			for(int i=0; i<responses.length; i++){
    				VKResponse groupResponse = responses[i];
    				try {
						int resp = groupResponse.json.getInt("response");
						if (resp != 0){
							try{
								// The group id is read back from the request's own parameters,
								// because the response only holds the membership value.
								String groupID = (String) groupResponse.request.getPreparedParameters().get("group_id");
								JSONObject groupJoinedParams = new JSONObject();
								groupJoinedParams.put("groupID", groupID);
								AndroidNDKHelper.SendMessageWithParameters("onJoinedGroup", groupJoinedParams);
							}catch(JSONException e){
								Log.d("vk", "Group fail");
								e.printStackTrace();
							}							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    			// Sent after the loop whatever the single results were, so native code gets one
    			// completion signal per successful batch; a batch error sends only onAuthError,
    			// and only for code 5.
    			AndroidNDKHelper.SendMessageWithParameters("onGroupsChecked", null);
    		}
            public void onError(VKError error)  {
		    	try{
		            if (error != null && error.apiError != null && error.apiError.errorCode == 5){
		                AndroidNDKHelper.SendMessageWithParameters("onAuthError", null);
		            }
		        }catch(Exception e){
		            e.printStackTrace();
		        }
		    }     		
		});
    }
    
    /**
     * Hands the user id and the activity to PictureManager, which handles fetching and caching.
     */
    public void GetUserPictureVK(final JSONObject prms) throws JSONException{
    	final String id = prms.getString("uid");
    	PictureManager.addPicture(id, me);
    }
    
    /**
     * Removes a picture cached in the app's external files directory, under the file name given by
     * "id".
     */
    public void DeletePictureVK(final JSONObject prms) throws JSONException{
        String id = prms.getString("id");
        
        if(id == null || me == null){
            return;
        }
        try {
            File file = new File(me.getExternalFilesDir("").getAbsolutePath() + "/" + id);
            JSONObject params = new JSONObject();
            params.put("file", file.getAbsolutePath());
            // Native code is told to forget the file before it is deleted, whether or not the file
            // exists.
            AndroidNDKHelper.SendMessageWithParameters("deletePicFromCache", params);

            if (file.exists()) {
                file.delete();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Called when the friends dialog closes; it clears PictureManager so that its pending work is
     * dropped.
     */
    public void CancelAllDownloadsVK(final JSONObject prms){
    	Log.d("VK", "dialog closed - stop download");
    	PictureManager.clear();
    }  
    
    public void LogoutVK(final JSONObject prms){
    	Log.d("VK", "logout");
    	VKSdk.logout();
    }
    
    public void GetLikeVK(final JSONObject prms){
    	Log.d("VK", "get like");
    }
    
    public void RequestFriendVK(final JSONObject prms){
    }
    
    /**
     * Passes the outcome of a friend request back to native code as onRequestSent, with the
     * selected friends, bonus name, gift flag and derived type. All three keys are required; a
     * missing one throws, and that exception is caught and only logged.
     */
    public void OnRequestSent(JSONObject prms){
    	try {
			JSONArray selectedFriends = (JSONArray) prms.get("friends");
			String name = (String) prms.get("nameBonus");
			String isSendGift = (String) prms.get("isSendGift");
			// Only the presence of "put" matters; its value is not read, and a fixed "put" marker
			// is passed on.
			boolean put = prms.has("put");
			
			JSONObject jsonFriends = new JSONObject();
			jsonFriends.put("selectedFriends", selectedFriends);
			jsonFriends.put("bonus", name);
			jsonFriends.put("isSendGift", isSendGift);
			if(put){
				jsonFriends.put("put", "put");
			}
			String type = "request";
			// A gift flag of "2" means an invite; any other value is sent as type request.
			if(isSendGift.equals("2")){
				type = "invite";
			}
			jsonFriends.put("type", type);
			
			AndroidNDKHelper.SendMessageWithParameters("onRequestSent", jsonFriends);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Sends a VK apps.sendRequest to each selected friend as one batch, then reports through
     * OnRequestSent. A gift flag of "-1" skips VK entirely and reports at once.
     */
    public void SendRequestWithDataVK(final JSONObject prms) throws JSONException{
    	final JSONArray selectedFriends = (JSONArray) prms.get("friends");
		final String text = (String) prms.get("message");
		final String name = (String) prms.get("nameBonus");
		final String isSendGift = (String) prms.get("isSendGift");
		if(isSendGift.equals("-1")){    			
			OnRequestSent(prms);
			return;
		}
		String type = "request";
		if(isSendGift.equals("2")){
			type = "invite";
		}
		
		// One request per friend id, all sharing the same text, type and bonus name.
		VKRequest[] requests = new VKRequest[selectedFriends.length()];
		for(int i=0; i<selectedFriends.length(); i++){
			String id = selectedFriends.getString(i);
			VKRequest request = new VKRequest("apps.sendRequest", VKParameters.from("user_id", id, "text", text, "type", type, "name", name));
			requests[i] = request;
		}
    	// The batch runs only when "enableSocialRequests" is "1"; with any other value the
    	// requests are built but not sent, and success is still reported.
    	if(((String) prms.get("enableSocialRequests")).equals("1")){
    	VKBatchRequest batch = new VKBatchRequest(requests);
    	batch.executeWithListener(new VKBatchRequestListener(){
    		public void onComplete(VKResponse[] responses) {
    			super.onComplete(responses);
    			Log.d("vk", "successful request is successful");
    		}
            public void onError(VKError error)  {
		    	if (error != null && error.apiError != null){
		    		Log.d("vk", error.errorMessage + ": " + error.errorReason);
		    		Log.d("vk", "error code: "+error.apiError);
		    		try{
			            if (error.apiError.errorCode == 5){
			                AndroidNDKHelper.SendMessageWithParameters("onAuthError", null);
			            }
			        }catch(Exception e){
			            e.printStackTrace();
			        }
		    	}
		    }     		
		});
    	// onRequestSent goes out right after the batch starts, without waiting for its result, so
    	// native code sees success even if the batch later fails.
    	OnRequestSent(prms);
    	}else{
    		Log.d("vk", "successful request is successful");
    		OnRequestSent(prms);
    	}
    }  
     
    /**
     * Checks with users.isAppUser whether the user still has the app: a non-zero answer sends
     * onAuthSuccess and zero sends onAuthError.
     */
    public void checkAuthVK(final JSONObject prms){
    	final VKRequest req = VKApi.users().isAppUser();
		req.executeWithListener(new VKRequestListener(){
    		public void onComplete (VKResponse response){
    			try {
					int num = response.json.getInt("response");
					if(num == 0){
						AndroidNDKHelper.SendMessageWithParameters("onAuthError", null);
					}else{
						AndroidNDKHelper.SendMessageWithParameters("onAuthSuccess", null);
					}
				}catch (JSONException e) {
					Log.d("vk", "checkAuth fail");
					e.printStackTrace();
				}
    		}
		    public void onError(VKError error)  {
		    	if (error != null && error.apiError != null && error.apiError.errorCode == 5){
		            AndroidNDKHelper.SendMessageWithParameters("onAuthError", null);
		        }
		    } 
    	});
    }    
    
    /**
     * Asks VK to delete this app's pending requests. Only success is handled, by logging; no
     * message reaches native code.
     */
    public void deleteAppRequestsVK(JSONObject prms){
    	VKRequest request = new VKRequest("apps.deleteAppRequests", null);
    	request.executeWithListener(new VKRequestListener(){
    		public void onComplete(VKResponse response) {
    			Log.d("vk", "all requests deleted from vk page");
    		}		
		});
    }    
    
    private static final String VK_APP_ID = "YOUR_VK_APP_ID";
    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    
    /**
     * Permissions requested by LoginVK when it authorizes.
     */
    private static final String[] sVkScope = new String[]{
    	VKScope.NOTIFY,
    	VKScope.OFFLINE,
    	VKScope.PHOTOS,
    	VKScope.GROUPS,
    	VKScope.FRIENDS,
    	VKScope.WALL
    };
    
	/**
	 * The order matters: `me` and appContext are set before the billing, ad and SDK helpers that
	 * use them; billing setup starts before native code can ask for prices; and the NDK receiver
	 * is registered before VK can report a login.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		
		// The statistics wrapper is configured before anything logs events, because onStart starts
		// its session.
		loadAlaStatWrapperConfigFromTestFile();
		
		// Example: a UUID whose hashCode is -42 gives hash "-42"; this string is the offerwall
		// user id.
		DeviceUuidFactory dev = new DeviceUuidFactory(this);
		int uuid = dev.getDeviceUuid().hashCode();
		hash = Integer.toString(uuid);
        Log.d("Device UUID", hash);
		
		appContext = getApplicationContext();
		me=this;
		
		// remember the current language to detect locale changes later
		Configuration config = getBaseContext().getResources().getConfiguration();
		// Only the language part of the locale is kept, so a region change alone does not trigger
		// localeChanged later.
		currentLocale = config.locale.getLanguage();
		
		// Binds the billing service directly; the connection is kept in mService and is released
		// in onDestroy.
		bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"), mServiceConn, Context.BIND_AUTO_CREATE);
		// false: setup only, with no replay of a pending purchase.
		initIAB(false);
		
		FMOD.init(this);
		
		try {
			// Chartboost is set up inside this try, so if the package lookup fails it is skipped,
			// and the build is treated as distribution.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			isDistributionBuild = ai.metaData.getBoolean("isDistributionBuild");
			ChartboostHelper.onCreate(me, new ChartboostDelegate(){});
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
			isDistributionBuild = true;
		}
				
		asyncOperationActive = false;
		
		// Registers this activity to receive the messages that native code sends through
		// AndroidNDKHelper, which reach handlers such as the VK methods above.
		AndroidNDKHelper.SetNDKReciever(this);
		
		VKSdk.initialize(vkListener, VK_APP_ID);
		new FlurryAgent.Builder().build(this, FLURRY_API_KEY);
		
		SponsorPayHelper.start(this, hash, new SponsorPayHelper.RewardListener() {
			public void onRewardReceived(double delta, String latestTransactionId) {
				// reward is an int, so the compound assignment truncates the sum: 0 plus a delta
				// of 2.7 gives 2.
				reward += delta;
			}
			public void onErrorOccured(String errorMessage) {
				Log.d("offerwall", errorMessage);
			}
		});
		
		GoblinDefendersApplication.activityResumed();
		
		// Keeps the screen on for the whole session.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mDecorView = getWindow().getDecorView();
		new GestureDetector(this,
		        new GestureDetector.SimpleOnGestureListener() {
		          @Override
		          public boolean onSingleTapUp(MotionEvent e) {
		        	  hideSystemUI();     
		        	  return true;
		          }
		        });		
	}
	
	/**
	 * Asks for an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer,
	 * following GLSurfaceView's (red, green, blue, alpha, depth, stencil) argument order.
	 */
	@Override
	public Cocos2dxGLSurfaceView onCreateView(){
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		Log.d("gd2-main","onCreateView");
		glSurfaceView.setEGLConfigChooser(5,6,5,0,16,8);

		return glSurfaceView;
	}
	
	/**
	 * Switches to immersive full screen only on KitKat and later, because the immersive flags do
	 * not exist on older versions.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }}
    /**
     * Reapplies sticky immersive mode each time the window regains focus, for example after a
     * dialog closes, since the system clears these flags when focus is lost.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
	
	/**
	 * Creates a new billing helper with the app's public key and starts its asynchronous setup.
	 * With buyAfterLogin set, the purchase saved by buyGear is retried once setup finishes; this
	 * is the path after the Google account picker returns OK.
	 */
	private void initIAB(final boolean buyAfterLogin){
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAibnFm5epZPp1gZScHtuHBA39gCDbvcwnPu60mncYUlq7PMZfRI66kAjxYxwFYwCQYUdsC7/OdV1K441JQNq57uzlYuZekhAz+XJKhywXq+966va23FcaeRU7+iIPq5QEXltmZp3uefiNqH4L8W7JeSAIObQlFlX1VKXbc5940UEVcJpd7G0jRdlVvrl/K8XumoIyjYbR2iX+k9ayKI1DZLiJqsxMW3KktqIzd+/tkyVLyLyFmc+5Dxtwv2rrmx9RysdKRNNLyZe8X3UA2FpqZ8IDmHgw3DJ1pAoN3NxD7bZ2I8+mnFzFPIotVZ0v9wv1d2oCudpoAlQC9Ayz/1MeHwIDAQAB";
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		      public void onIabSetupFinished(IabResult result) {
		         if (!result.isSuccess()) {
		            Log.d(toString(), "Problem setting up In-app Billing: " + result);
		         }   
		         Log.d(toString(), "Hooray, IAB is fully set up!");
		         
		         // Runs even when setup reported a problem; buyGear then relies on its own
		         // exception handling.
		         if(buyAfterLogin){
			    	 buyGear(inAppID, inAppEvent, flyerMsg, inAppTag, inAppConsumable);
				 }
		      }
		});
	}
	
	/**
	 * Copies the raw resource line by line into a properties file in internal storage, then loads
	 * the statistics configuration from that file. If copying fails, the exception is logged and
	 * loading is still tried with whatever file exists.
	 */
	private void loadAlaStatWrapperConfigFromTestFile(){
		 File propsFile = new File(getFilesDir(), "welberex.properties");
	        
	        try {
	            Scanner scanner = new Scanner(getResources().openRawResource(R.raw.welberex));
	            
	            BufferedWriter writer = new BufferedWriter(new FileWriter(propsFile));
	            while(scanner.hasNextLine()){
	                writer.write(scanner.nextLine());
	                writer.newLine();
	            }
	            writer.close();
	            scanner.close();
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        AlaStatWrapper.loadConfigFromPropertiesFile(propsFile);
	}
	
	/**
	 * Packs the fixed fields into string map entries ("st1", "st2", "st3", "v", "l") and
	 * serialises the optional parameters map to JSON under "data". With no parameters, "data" is
	 * null.
	 */
	public static void logEventWelberex(String eventName, String st1, String st2, String st3, int v, int l, Map<String, String> parameters){
		String jsonString = null;
		if(parameters != null){
			jsonString = JSONFactory.getJSON(parameters).toString();
		}
	    Log.d("LOGEVENT", eventName+" "+st1+" "+st2+" "+st3+" "+v+" "+l+" "+jsonString); 
		Map<String, String> data = new HashMap<String, String>();
		data.put("st1", st1);
		data.put("st2", st2);
		data.put("st3", st3);
		data.put("v", Integer.toString(v));
		data.put("l", Integer.toString(l));
		data.put("data", jsonString);
		AlaStatWrapper.logEvent(eventName, data);
	}
	
	/**
	 * Chartboost is called on the UI thread because native code calls this from the GL thread.
	 */
	public static void showInterstitial(final String msg){
		Log.d("Chartboost", "Showing banner on "+msg);
		me.runOnUiThread(new Runnable() {
            public void run(){
            	ChartboostHelper.showInterstitial(msg);
            }
        });
	}
	
	/**
	 * Logs a Flurry event with exactly one parameter.
	 */
	public static void flurryLevelEnd(String event, String key, String value){
		 Map<String, String> mp = new HashMap<String, String>();
		 mp.put(key, value);
		 Log.d("flurry", event+" "+key+" "+value);
		 FlurryAgent.logEvent(event, mp);
	 }
	
	/**
	 * Returns the MD5 of the UTF-8 input as 32 lowercase hex digits. BigInteger drops leading zero
	 * nibbles, so padding restores the full width.
	 */
	private static String getHash(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest m = MessageDigest.getInstance("MD5");
	    m.reset();
	    m.update(input.getBytes("utf-8"));
	    String hex = new BigInteger(1, m.digest()).toString(16);
	    StringBuilder sb = new StringBuilder(32);
	    // Example: a digest whose hex form has 30 digits gets two '0' characters in front.
	    for (int i = 32 - hex.length(); i > 0; i--) {
	      sb.append('0');
	    }
	    return sb.append(hex).toString();
	}
	
	/**
	 * Reports connectivity when either the mobile or the Wi-Fi network is in the CONNECTED state;
	 * a device without one of these network types is checked on the other only.
	 */
	private static boolean checkInternets(){
		ConnectivityManager connectManager = (ConnectivityManager)me.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo mobile = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 NetworkInfo wifi = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 
		 if(
			(mobile != null && mobile.getState() == State.CONNECTED ) 
			|| 
			(wifi != null && wifi.getState() == State.CONNECTED)
		 ){
			 return true;
		 }
		 return false;
	}
	
	/**
	 * Told whether the price query ran: true after the prices were pushed, false when there is no
	 * connection.
	 */
	private static native void priceQueryOver(final boolean result);
	
	/**
	 * Receives one display price string per SKU found in the inventory.
	 */
	private static native void setInAppPrice(String sku, String price);
    
    /**
     * Handles the end of launchPurchaseFlow. Failure reports 1 to native code; success records
     * revenue and either validates the receipt (non-consumable) or first consumes the purchase,
     * leaving validation to mConsumeFinishedListener.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
           Log.d("InApp Billing", "Purchase finished: " + result + ", purchase: " + purchase);
           String id;
           // Prefers the SKU from the purchase and falls back to the id saved by buyGear when the
           // purchase is missing or has no SKU.
           if(purchase != null && purchase.getSku()!=null && !purchase.getSku().equals("")){
        	   id = purchase.getSku();
           }else{
        	   id = inAppID;
           }

           if(result.isFailure()){
              Log.d("InApp Billing", "Oh noes! Purchase failed!");
              FlurryAgent.logEvent("IAP_"+inAppEvent+"_Close");
              completeTransactionOnGLThread(id, 1);
           }else{
              Log.d("InApp Billing", "Purchase successful.");
              FlurryAgent.logEvent("IAP_"+inAppEvent+"_Done");
              
              // flyerMsg holds the price as a decimal string; example: "4.99" times 100, rounded,
              // gives 499 minor units. A non-numeric value throws NumberFormatException here.
              float flyer = Float.parseFloat(flyerMsg);
              
              int amount = Math.round(flyer*100.0f);
              AlaStatWrapper.revenueTracking(inAppCurrencyCode, amount);
              if(!inAppConsumable){
                 Log.d("InApp Billing", "Purchase is non-consumable.");
                 
                 final String iap = id;
                 runOnBackgroundThread(new Runnable(){
                	 @Override
                	 public void run(){
                		 // Validation makes a network call, so it runs on the background executor;
                		 // the error dialog needs the UI thread, and the result still goes to the
                		 // GL thread.
                		 if(!validReceipt(purchase)){
                     		me.runOnUiThread(new Runnable(){
                     			@Override
                     			public void run(){
                     				new AlertDialog
                     		   		.Builder(me)
                     		   		.setTitle("Error")
                     		   		.setMessage("Purchase validation failed!")
                     		   		.setCancelable(false)
                     		   		.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                     		   			@Override
                     		   			public void onClick(DialogInterface dialog, int which){}
                     		   		})
                     		   		.show();
                     			}
                     		});
                     		completeTransactionOnGLThread(iap, 1);
                     	}else{
                     		completeTransactionOnGLThread(iap, 0);
                     	}
                	 }
                 });
              }else{
                 Log.d("InApp Billing", "Purchase is consumable. Starting gear consumption.");
                 // Consumption finishes in mConsumeFinishedListener, which validates and reports.
                 mHelper.consumeAsync(purchase, mConsumeFinishedListener);
              }
           }
        }
     };
     
     /**
      * Handles a single consumption started by the purchase listener: a successful consume is
      * validated in the background and reported as 0 or 1, and a failed consume reports 1 at once.
      */
     static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener(){
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
           Log.d("InApp Billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);
           // Cleared first so that a later restoreConsumablePurchases is not blocked, whatever the
           // outcome.
           asyncOperationActive = false;
           String id;
           if(purchase != null && purchase.getSku()!=null && !purchase.getSku().equals("")){
        	   id = purchase.getSku();
           }else{
        	   id = inAppID;
           }
           if(result.isSuccess()){
        	  final String iap = id;
        	  runOnBackgroundThread(new Runnable(){
          		public void run(){
          			if(!validReceipt(purchase)){
                  		me.runOnUiThread(new Runnable(){
                  			public void run(){
                  				new AlertDialog
                  		   		.Builder(me)
                  		   		.setTitle("Error")
                  		   		.setMessage("Purchase validation failed!")
                  		   		.setCancelable(false)
                  		   		.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                  		   			public void onClick(DialogInterface dialog, int which){}
                  		   		})
                  		   		.show();
                  			}
                  		});
                  		completeTransactionOnGLThread(iap, 1);
                  	 }else{
                  		completeTransactionOnGLThread(iap, 0);
                  	  }
                }
           });
           Log.d("InApp Billing", "Consumption successful. Provisioning.");
           }else{
              Log.d("InApp Billing", "Error while consuming: " + result);
              completeTransactionOnGLThread(id, 1);
           }
           Log.d("InApp Billing", "End consumption flow.");
        }
     };
    
    /**
     * Handles the batch consumption started by restoreConsumablePurchases: each consumed purchase
     * is validated and reported on its own, without dialogs.
     */
    static IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener(){
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			// purchases and results are parallel lists matched by index; null entries are skipped
			// and produce no report.
			for(int i=0; i<purchases.size(); i++){
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);
				if(purchase != null){
					Log.d("InApp Billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);
					final String id = purchase.getSku();
					if(result.isSuccess()){
						runOnBackgroundThread(new Runnable(){
				      		public void run(){
				      			if(!validReceipt(purchase)){
				      				completeTransactionOnGLThread(id, 1);
				              	 }else{
				              		completeTransactionOnGLThread(id, 0);
				              	  }
				            }
				       });
				       Log.d("InApp Billing", "Consumption successful. Provisioning.");
				    }else{
				    	Log.d("InApp Billing", "Error while consuming: " + result);
				        completeTransactionOnGLThread(id, 1);
				    }
				    Log.d("InApp Billing", "End consumption flow.");
				}
			}
			// Cleared only after the whole list is processed, which allows the next restore.
			asyncOperationActive = false;
		}
    };
     
     /**
      * Called when billing cannot be used. If the device already has a Google account, only a
      * message about updating Google Play is shown. Otherwise the account picker opens, and its
      * result is handled in onActivityResult under GOOGLE_LOGIN_ACTIVITY_RESULT.
      */
     private static void loginIntoGooglePlay(){
    	 String[] accounts = getAccountNames();
    	 if(accounts.length > 0){
    		 me.showDialog("In-App purchases are unavailable",
    				 "Please update your version of Google Play.");
    	 }else{
    		 Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
             me.startActivityForResult(intent, GOOGLE_LOGIN_ACTIVITY_RESULT);
    	 }
     }
     
     /**
      * Lists the names of all Google-type accounts on the device; an empty array means none.
      */
     private static String[] getAccountNames() {
         AccountManager mAccountManager = AccountManager.get(me);
         Account[] accounts = mAccountManager.getAccountsByType("com.google");
         String[] names = new String[accounts.length];
         for (int i = 0; i < names.length; i++) {
           names[i] = accounts[i].name;
         }
         return names;
       }
     
     /**
      * Product ids that are consumed after purchase. The same list drives
      * restoreConsumablePurchases, the price query and the membership check in validReceipt.
      */
     private static final String[] consumableInApps = new String[]{
    	"com.evvitra.goblindefenders2vk.50gems.1usd",
        "com.evvitra.goblindefenders2vk.150gems.2usd",
        "com.evvitra.goblindefenders2vk.400gems.3usd",
        "com.evvitra.goblindefenders2vk.1000gems.5usd",
        "com.evvitra.goblindefenders2vk.newbiepack",
        "com.evvitra.goblindefenders2vk.itemsonsale2.9.99usd",
        "com.evvitra.goblindefenders2vk.itemsonsale3.9.99usd",
        "com.evvitra.goblindefenders2vk.itemsonsale4.9.99usd",
        "com.evvitra.goblindefenders2vk.200gems.3usd",
        "com.evvitra.goblindefenders2vk.700gems.7usd",
        "com.evvitra.goblindefenders2vk.1500gems.10usd",
    	"com.evvitra.goblindefenders2vk.4000gems.20usd",
        "com.evvitra.goblindefenders2vk.12000gems.50usd"
     };
     
     /**
      * Product ids that are owned permanently; they are priced and checked in validReceipt but
      * never consumed.
      */
     private static final String[] nonConsumableInApps = new String[]{
        "com.evvitra.goblindefenders2vk.ammunition",
        "com.evvitra.goblindefenders2vk.dropincrease",
        "com.evvitra.goblindefenders2vk.fox",
        "com.evvitra.goblindefenders2vk.sbm",
        "com.evvitra.goblindefenders2vk.necrom"
     };

    /**
     * Entry point from native code for a purchase. If the inventory already holds the product, it
     * is validated and reported as a restore (2 or 1); otherwise the purchase flow starts. The
     * inventory query is synchronous, so this blocks the calling thread.
     */
    public static void buyGear(String productID, String flurryID, String flyer, int tag, boolean consumable){
        Log.d("InApp Billing", "Buy gear button clicked.");
        
		FlurryAgent.logEvent("IAP_"+flurryID+"_Buy");
        // These statics must be set before any asynchronous step, because both listeners and the
        // login replay read them.
        inAppTag = tag;
        inAppEvent = flurryID;
        // The saved id is lower-cased, but the inventory checks and the purchase flow below use
        // productID exactly as passed.
        inAppID = productID.toLowerCase();
        inAppConsumable = consumable;
        flyerMsg=flyer;
        
        try{
			Inventory inv = mHelper.queryInventory(true, null);
			SkuDetails details = inv.getSkuDetails(inAppID);
			if(details != null)
				inAppCurrencyCode = details.getPriceCurrencyCode();
		    Log.d("in-app", "buy gear currency code: "+inAppCurrencyCode);
			if(inv.hasPurchase(productID)){
				Log.d("IAB", "Hey, we gonna try to restore your purchase.");
				final Purchase purchase = inv.getPurchase(productID);
				if(purchase != null){
					runOnBackgroundThread(new Runnable(){
		           		public void run(){
		           			if(!validReceipt(purchase)){
		                   		completeTransactionOnGLThread(productID, 1);
		                   	 }else{
		                   		completeTransactionOnGLThread(productID, 2);
		                   	 }
		           		}
		           	});
				}else
					Log.d("in-app", "purchase is null");
			}else{
				// tag becomes the request code, and mPurchaseFinishedListener receives the result
				// through onActivityResult.
				mHelper.launchPurchaseFlow(me, productID, tag, mPurchaseFinishedListener);
			}
        }catch(IabException e){
        	completeTransactionOnGLThread(inAppID, 1);
        	e.printStackTrace();
        }catch(NullPointerException e){
        	completeTransactionOnGLThread(inAppID, 1);
        	e.printStackTrace();
        }catch(IllegalStateException e){
        	e.printStackTrace();
        	// An IllegalStateException from the helper leads to the Google account path instead of
        	// a failure report; a successful login then replays this purchase.
        	loginIntoGooglePlay();
        }
    }
    
    /**
     * Validates and reports an already owned product as 2, or 1 on failure. If the product is not
     * owned, or the query throws, nothing is reported to native code.
     */
    public static void restorePurchase(String productID){
      Log.d("Restore", "restoring purchase "+productID);
      try{
  		Inventory inv = mHelper.queryInventory(true, null);
  		if(inv.hasPurchase(productID)){
  			final Purchase purchase = inv.getPurchase(productID);
  			if(purchase != null){
  				runOnBackgroundThread(new Runnable(){
       				public void run(){
       					if(!validReceipt(purchase)){
               				completeTransactionOnGLThread(productID, 1);
               			 }else{
               				completeTransactionOnGLThread(productID, 2);
               			 }
       				}
       			});
  			}
  		}
  	  }catch(IabException e){
  		e.printStackTrace();
  	  }catch(IllegalStateException e){
  		e.printStackTrace();
  	  }catch(NullPointerException e){
  		e.printStackTrace();
  	  }
    }
    
    public static void restoreConsumablePurchases(){
    	// Returns at once while a previous batch consumption is still running, so the same
    	// purchases are not consumed twice.
    	if(asyncOperationActive){
    		return;
    	}
    	try{
    		Inventory inv = mHelper.queryInventory(true, null);
    		final List<Purchase> purchases = new ArrayList<Purchase>();
    		for(int i=0; i<consumableInApps.length; i++){
    			Purchase gemPurchase = inv.getPurchase(consumableInApps[i]);
    			if(gemPurchase != null){
    				Log.d("IAB", "We have gems. Consuming it.");
    				purchases.add(gemPurchase);
    			}
    		}
    		if(purchases.size() > 0){
    			asyncOperationActive = true;
    			// The consume call is started on the UI thread, and its results arrive in
    			// mConsumeMultiFinishedListener.
    			me.runOnUiThread(new Runnable(){
                	public void run(){
                		mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
                	}
                });
    		}
    	}catch(IabException e){
    		e.printStackTrace();
      	}catch(NullPointerException e){
      		e.printStackTrace();
      	}catch(IllegalStateException e){
      		e.printStackTrace();
      	}
    }
    
    /**
     * Native handler for purchase results; call it only through completeTransactionOnGLThread.
     */
    private static native void completeTransaction(String productID, int result);
	
    public static boolean isNeedsUpdate(){
        return true;
    }
    	
    /**
     * Opens the given link in whatever app handles ACTION_VIEW; with no such app, startActivity
     * throws.
     */
    public static void updateGame(String link){
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    	me.startActivity(browserIntent);
    }
    
    /**
     * Moves work off the main thread when called there, and otherwise runs it inline; the network
     * call in validReceipt therefore never runs on the main looper thread.
     */
    static void runOnBackgroundThread(Runnable runnable){
		if(Thread.currentThread() == Looper.getMainLooper().getThread())
			BackgroundExecutor.execute(runnable);
		else
			runnable.run();
	}
    
    // Sends the purchase data to the validation server and checks the returned status
    public static boolean validReceipt(Purchase purchase){
    	// The result starts as true, but every path that does not get a 200, 201 or 202 status
    	// sets it to false, and any exception, including a null purchase, also gives false.
    	boolean valid = true;
    	try{
	    	final String productID = purchase.getSku();
	    	String urlString;
	    	// Distribution builds post to the production endpoint and other builds to a second
	    	// endpoint.
	    	if(isDistributionBuild){
	    		urlString = "https://validation.example/purchase/android/";
	    	}else{
	    		urlString = "https://validation-copy.example/purchase/android/";
	    	}
	        URL url = new URL(urlString);
	        HttpPost theRequest = new HttpPost(url.toURI());
	            // The server receives the platform, the package name, and the purchase's original
	            // JSON with its signature, so it can verify the purchase on its side.
	            JSONObject json = new JSONObject();
	            json.put("platform", "Android");
	            json.put("package", bundleID());
	            json.put("responseData", purchase.getOriginalJson());
	            json.put("signature", purchase.getSignature());
	            theRequest.setEntity(new StringEntity(json.toString()));
	        theRequest.addHeader("Accept", "application/json");
	        theRequest.addHeader("Content-Type", "application/json");
	        HttpClient httpClient = new DefaultHttpClient();
	        HttpResponse urlResponse = httpClient.execute(theRequest);
	        // An HTTP status of 400 or above fails at once; otherwise the body's own "status"
	        // field decides.
	        if(urlResponse!=null&&urlResponse.getStatusLine()!=null&& urlResponse.getStatusLine().getStatusCode()<400){
	            InputStream stream = urlResponse.getEntity().getContent();
	            JSONObject dic = getResponse(stream);
	            switch (dic.getInt("status")) {
	            	case 200:
	            	case 201:
	            	case 202:
	            	    valid = true;
	            	    if(dic.has("receipt")&&productID!=null&&productID.length()>0){
	            	    	if(Arrays.asList(consumableInApps).contains(productID) || Arrays.asList(nonConsumableInApps).contains(productID)){
	            	    		valid = true;
	            	    	}
	            	    }
	            		break;
	            	default:
	            		valid = false;
	            		break;
				}
	        }else{
	        	valid = false;
	        }
		}catch(Exception e){
			Log.d("in-app", "validation failed");
			e.printStackTrace();
			valid = false;
	    }
    	
    	return valid;
    }
    
    /**
     * Reads the whole stream as text and parses it as one JSON object. Lines are joined with '\r',
     * which the JSON parser treats as whitespace between tokens. The reader is closed only when
     * reading succeeds.
     */
    public static JSONObject getResponse(InputStream stream) throws IOException, JSONException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line).append('\r');
        }
        reader.close();

        return new JSONObject(response.toString());
    }
     
    /**
     * Billing service interface received from the bind in onCreate; it is null before the
     * connection and after a disconnect.
     */
    private IInAppBillingService mService;
     
    ServiceConnection mServiceConn = new ServiceConnection(){
    	@Override
       public void onServiceDisconnected(ComponentName name){
          mService = null;
       }
    	@Override
       public void onServiceConnected(ComponentName name, IBinder service){
          mService = IInAppBillingService.Stub.asInterface(service);
       }
    };
     
    /**
     * Opens the SponsorPay offerwall; rewards come back through the listener set up in onCreate.
     */
    public static void showOfferWall(){
        SponsorPayHelper.showOfferwall(me);
    }
    
    /**
     * Each component gets the result in turn. SponsorPay always sees it; the billing helper claims
     * its own purchase results; anything else goes to the Google login handling, the superclass
     * and VK.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d("onActivityResult", "("+requestCode+","+resultCode+","+data);
		SponsorPayHelper.onActivityResult(this, requestCode, resultCode, data);
		if(!mHelper.handleActivityResult(requestCode, resultCode, data)){
			if(requestCode == GOOGLE_LOGIN_ACTIVITY_RESULT){
				switch(resultCode){
		        	case RESULT_OK:
		        		// Login succeeded: billing is rebuilt, and the purchase saved by buyGear
		        		// is retried when setup finishes.
		        		initIAB(true);
		        		break;
		        	case RESULT_CANCELED:
		        		// Cancelling the account picker ends the pending purchase as a failure.
		        		completeTransactionOnGLThread(inAppID, 1);
		        		break;
		        	default:
		        		break;
			    }	
			}
			// VK login results reach the SDK here, which then calls vkListener.
			super.onActivityResult(requestCode, resultCode, data);
			VKUIHelper.onActivityResult(requestCode, resultCode, data);
		}else{
			Log.d("onActivityResult", "handled by IABUtil.");
		}
	}
    
    /**
     * Native code calls this after crediting the offerwall reward, so the same reward is not
     * granted twice.
     */
    public static void gotGear(){
    	reward = 0;
    }
    
    /**
     * Passes the accumulated offerwall reward to native code without clearing it.
     */
    public static void queryGear(){
    	addGearOfferwall(reward);
    }
    
    @Override
    public void onLowMemory(){
    	super.onLowMemory();	
    	Log.d("WARNING!","Low memory!!!");
    } 
    
    /**
     * Each start reports the app version and opens a statistics session; the native openInbox call
     * is made after the activity is marked resumed.
     */
    @Override
	protected void onStart(){
		super.onStart();
		Log.d("gd2-main","onStart");
		
		String versionName = "1.0";
        try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        Log.d("versionName", versionName);
        AlaStatWrapper.setAppVersion(versionName);
        AlaStatWrapper.setEventLoggingEnabled(true);
        AlaStatWrapper.onStartSession(this);
        
        ChartboostHelper.onStart(this);
        GoblinDefendersApplication.activityResumed();
        openInbox();
    }
   
    /**
     * onStop and onPause both mark the activity paused, and onStart and onResume mark it resumed,
     * so the application-level flag follows visibility.
     */
    @Override
	protected void onStop(){
		Log.d("gd2-main","onStop");
		super.onStop();
		ChartboostHelper.onStop(this);
		GoblinDefendersApplication.activityPaused();
    }
    
    @Override
	protected void onPause(){
		Log.d("gd2-main","onPause");
		GoblinDefendersApplication.activityPaused();
		super.onPause();
    }
    
    @Override
	protected void onResume(){
		super.onResume();
		Log.d("gd2-main","onResume");
		VKUIHelper.onResume(this);
		GoblinDefendersApplication.activityResumed();
    }
    
    /**
     * Ends the statistics session and frees the FMOD, billing service and helper resources before
     * the superclass teardown; the Chartboost and VK helpers are released after it.
     */
    @Override
	protected void onDestroy(){
    	AlaStatWrapper.onEndSession(me);
    	Log.d("gd2-main","onDestroy");
    	FMOD.close();
    	if (mServiceConn != null) {
    		unbindService(mServiceConn);
    	}
    	
    	if(mHelper != null){
    		mHelper.dispose();
    	}
    	// Setting mHelper to null makes later static billing calls fail with NullPointerException,
    	// which their catch blocks absorb.
    	mHelper = null;
    	
    	GoblinDefendersApplication.activityPaused();
    	
    	super.onDestroy();
    	
    	ChartboostHelper.onDestroy(this);
    	
        VKUIHelper.onDestroy(this);
    }
    
    private static native void pauseGame();
    
    private static native void resumeGame();
    
    private static native void openInbox();
    
    private static native void autoSerialize();
    
    /**
     * Chartboost gets the back key first, for example to close an ad it is showing; otherwise the
     * default handling applies.
     */
    @Override
    public void onBackPressed() {
        if (!ChartboostHelper.onBackPressed())
            super.onBackPressed();
    }

	/**
	 * Opens the subscription screen and passes the app name from resources as an extra.
	 */
	public static void showSubscribe() {
		Intent intent = new Intent(me, SubscriberActivity.class);
		intent.putExtra(SubscriberActivity.EXTRA_APPLICATION_NAME,me.getString(R.string.app_name));
		me.startActivity(intent);
	}
	
	static native void requestCleanProfile();
	
	static native void syncProgress();
	
	static native void exitGame();
    
    /**
     * Shows a dialog that the user must answer with a button: the second button syncs progress,
     * and the first button, like a cancel, asks for a clean profile. Both replies go to native
     * code on the GL thread.
     */
    public static void showAlertProfile(final String title, final String message, final String cancelBtn, final String otherBtn) {
        Log.d("alert", "shown");
        me.runOnUiThread(new Runnable(){
        	public void run(){
        		new AlertDialog
		   		.Builder(me)
		   		.setTitle(title)
		   		.setMessage(message)
		   		.setCancelable(false)
		        .setPositiveButton(otherBtn, new DialogInterface.OnClickListener(){
		        	public void onClick(DialogInterface dialog, int which){
		        		me.runOnGLThread(new Runnable(){
		        			public void run(){
		        				syncProgress();
                        	}
                        });        				
		        	}
		        })
		   		.setOnCancelListener(new DialogInterface.OnCancelListener(){
		   			public void onCancel(DialogInterface dialog){
		   				me.runOnGLThread(new Runnable(){
		   					public void run(){
		   						requestCleanProfile();
		   					}
                        });
		   			}
		   		}) 
	   			.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener(){
	   				public void onClick(DialogInterface dialog, int which){
	   					me.runOnGLThread(new Runnable(){
	   						public void run(){
	   							requestCleanProfile();
	   						}
                       });
	   				}
	   			}).show();
        	}
        });
    }
    
    static native void sendEvent(final int eventID);
    
    /**
     * Shows a confirm dialog; only the second button sends eventID back to native code, on the GL
     * thread, and the first button only closes the dialog.
     */
    public static void showAlert(final int eventID, final String title, final String msg, final String cancelBtn, final String otherBtn){
		me.runOnUiThread(new Runnable(){
			public void run(){
				new AlertDialog
		   		.Builder(me)
		   		.setTitle(title)
		   		.setCancelable(false)
		   		.setMessage(msg)
		   		.setPositiveButton(otherBtn, new DialogInterface.OnClickListener(){
		   			public void onClick(DialogInterface dialog, int which){
		   				me.runOnGLThread(new Runnable(){
		   					public void run(){
		   						sendEvent(eventID);
		   					}
		   				});
		   			}
		   		}).setNegativeButton(cancelBtn, new DialogInterface.OnClickListener(){
		   			public void onClick(DialogInterface dialog, int which){}
		   		}).show();
			}
		});
		
	}
    
    /**
     * Native code is told only when the language code itself changes; example: "en" to "ru" calls
     * localeChanged, while a region change within "en" does not.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);  	
    	Log.d("config","changed");
    	String newLocale = newConfig.locale.getLanguage();
        if(!currentLocale.equals(newLocale)){
        	localeChanged();
        	currentLocale = newLocale;
        }
    }
    
    private static native void localeChanged();
    
    static native void reviewResult(final int result);
    
    /**
     * Shows a rating prompt and reports the choice to native code: 1 for yes (after the store page
     * is opened), 2 for no and 0 for later. Each button also logs its own Flurry event.
     */
    public static void showReview(final String title, final String btnYes, final String btnLater, final String btnNo){
    	FlurryAgent.logEvent("RateIT_Tap");
    	me.runOnUiThread(new Runnable(){
			public void run(){
				new AlertDialog
		   		.Builder(me)
		   		.setTitle("GoblinDefenders")
		   		.setCancelable(false)
		   		.setMessage(title)
		   		.setPositiveButton(btnYes, new DialogInterface.OnClickListener(){
		   			public void onClick(DialogInterface dialog, int which){
		   				FlurryAgent.logEvent("RateIT_Yes");
		   				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welberex.GoblinDefenders1"));
		   		        me.startActivity(browserIntent);
		   		        reviewResult(1);
		   			}
		   		})
		   		.setNegativeButton(btnNo, new DialogInterface.OnClickListener(){
		   			public void onClick(DialogInterface dialog, int which){
		   				FlurryAgent.logEvent("RateIT_No");
		   				reviewResult(2);
		   			}
		   		})
		   		.setNeutralButton(btnLater, new DialogInterface.OnClickListener(){
		   			public void onClick(DialogInterface dialog, int which){
		   				FlurryAgent.logEvent("RateIT_Later");
		   				reviewResult(0);
		   			}
		   		}).show();
			}
		});  	
    	
    }
    
    /**
     * Links with the "vk:" scheme are rewritten to http before opening; a failure to open is
     * logged and otherwise ignored.
     */
    public static void openUrl(String url){
    	if(url.startsWith("vk:")){
    		url = url.replace("vk:", "http:");
    	}
    	Log.d("url", url);
    	try {
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		me.startActivity(browserIntent);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Does not repeat the manufacturer when the model already starts with it; example:
     * manufacturer "abc" and model "X1" give "Abc X1", while model "abc X1" gives "Abc X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
          return capitalize(model);
        } else {
          return capitalize(manufacturer) + " " + model;
        }
      }

      /**
       * Upper-cases only the first character; null or empty input gives "".
       */
      private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
          return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
          return s;
        } else {
          return Character.toUpperCase(first) + s.substring(1);
        }
      }
    
    /**
     * The yes button calls exitGame directly from the UI thread; no only closes the dialog.
     */
    public static void showExitAlert(final String title, final String msg, final String btnYes, final String btnNo){
    	me.runOnUiThread(new Runnable(){
    		public void run(){
    			new AlertDialog
		   		.Builder(me)
		   		.setTitle(title)
		   		.setMessage(msg)
		   		.setCancelable(false)
		   		.setPositiveButton(btnYes, new DialogInterface.OnClickListener(){
		   			public void onClick(DialogInterface dialog, int which){
		   				exitGame();
		   			}
		   		})
		   		.setNegativeButton(btnNo, new DialogInterface.OnClickListener(){
		   			public void onClick(DialogInterface dialog, int which){}
		   		}).show(); 
    		}
    	});
    }
    
    public static void hideMainActivity(){
    	me.moveTaskToBack(true);
    }
    
    private static String supportEmail = "support@mail.example";
    
    /**
     * Opens a mail chooser addressed to the support address, with the message body converted from
     * HTML and a subject that describes the build and device. Without a mail app, a toast is shown
     * instead.
     */
    public static void showMail(final String msg){
    	final Intent i = new Intent(Intent.ACTION_SEND); 
    	i.setType("text/html"); 
    	i.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
    	
    	String versionName = "0";
    	int versionCode = 0;
    	String device = getDeviceName();
        String androidVersion = Build.VERSION.RELEASE;
        try {
			PackageInfo info = me.getPackageManager().getPackageInfo(me.getPackageName(), 0);
			versionName = info.versionName;
	        versionCode = info.versionCode;		
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        // Example: version "1.2", code 12, device "Abc X1" and Android "4.4" give "GD2 ver:1.2(12)
        // device:Abc X1 firmware:4.4".
        String title = "GD2 ver:" + versionName + "(" + versionCode + ") device:" + device + " firmware:" + androidVersion;
        
        i.putExtra(Intent.EXTRA_SUBJECT, title);
    	i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg)); 
    	try { 
    		me.startActivity(Intent.createChooser(i, "Send mail..."));
    	}catch (ActivityNotFoundException ex) { 
    		Toast.makeText(me, 
    		"There are no email clients installed.", Toast.LENGTH_SHORT).show(); 
    	}
    }
    
	/**
	 * Pushes the price of every known SKU to native code, then calls priceQueryOver. An exception
	 * is only logged, and then priceQueryOver is not called.
	 */
	public static void getInAppDetails() throws IabException{
		try{
			if(checkInternets()){
				// The inventory is queried only on the first call that runs online; later calls
				// reuse the cached details.
				if(mInventory == null){
					ArrayList<String> skuList = new ArrayList<String>();
					for(int i=0; i<consumableInApps.length; i++){
						skuList.add(consumableInApps[i]);
					}
					for(int i=0; i<nonConsumableInApps.length; i++){
						skuList.add(nonConsumableInApps[i]);
					}
					mInventory = mHelper.queryInventory(true, skuList);
				}
				
				for(int i=0; i<consumableInApps.length; i++){
					SkuDetails details = mInventory.getSkuDetails(consumableInApps[i]);
					if(details != null){
						setInAppPrice(details.getSku(), details.getPrice());
						// Only consumable SKUs set the currency code, and the last one found is
						// kept.
						inAppCurrencyCode = details.getPriceCurrencyCode();
					    Log.d("in-app", "currency code: "+inAppCurrencyCode);
					}
				}
				
				for(int i=0; i<nonConsumableInApps.length; i++){
					SkuDetails details = mInventory.getSkuDetails(nonConsumableInApps[i]);
					if(details != null){
						setInAppPrice(details.getSku(), details.getPrice());
					}
				}
				
				priceQueryOver(true);
			}else{
				priceQueryOver(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
    private static native void addGear(int quantity);
    
    private static native void addGearOfferwall(int quantity);
    
    public static boolean isDistributionBuild(){
    	return isDistributionBuild;
    }
    
    /**
     * Returns the version name, or "" if the package lookup fails.
     */
    public static String buildNumber(){
    	String versionName = "";
        try {
			PackageInfo info = me.getPackageManager().getPackageInfo(me.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        
        return versionName;
    }
    
    /**
     * The package name sent with each receipt validation request.
     */
    public static String bundleID(){
    	ApplicationInfo applicationInfo = me.getApplicationInfo();
        return applicationInfo.packageName;
    }
    
    /**
     * Schedules an alarm that wakes the device addTime seconds from now and delivers text to
     * AlarmReceiver, using the numeric notification id as the PendingIntent request code; a null
     * id becomes "0". Example: addTime 60 at epoch second 1000 stores 1060 in the map.
     */
    public static void sendNotification(int addTime, String text, String notificationId){
    	Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, addTime);
        Intent intent = new Intent(me, AlarmReceiver.class);
        intent.putExtra("str", text);
        if(notificationId != null){
        	intent.putExtra("id", notificationId);
        }else{
        	intent.putExtra("id", "0");
        	notificationId = "0";
        }
        int id = Integer.parseInt(notificationId);
        // FLAG_UPDATE_CURRENT with the same request code replaces the extras of an existing
        // pending intent, so an id keeps a single alarm whose time is replaced.
        PendingIntent sender = PendingIntent.getBroadcast(me, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) me.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
        
        // An existing entry is replaced only once its time has passed; while it is still in the
        // future, the map keeps the earlier time even though the alarm was just reset.
        Integer time = notifications.get(id);
        if(time == null){
        	notifications.put(id, (int) (cal.getTimeInMillis() / 1000));
        }else{
        	int removeTime = timeToNotificationWithId(notificationId);
        	if(removeTime <= 0){
        		notifications.remove(id);
        		notifications.put(id, (int) (cal.getTimeInMillis() / 1000));
        	}
        }
    }
    
    /**
     * Recreates a PendingIntent with the same request code and target to find and cancel the
     * alarm, then drops the map entry; extras are not part of intent matching, so the text is not
     * needed. A non-numeric id throws NumberFormatException.
     */
    public static void removeNotificationWithId(String notificationId){
    	int id = Integer.parseInt(notificationId);
    	PendingIntent intent = PendingIntent.getBroadcast(me, id, new Intent(me, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    	if (intent != null) {
    	    AlarmManager alarmManager = (AlarmManager)me.getSystemService(ALARM_SERVICE);
    	    alarmManager.cancel(intent);
    	    intent.cancel();
    	    notifications.remove(id);
        }
    }
    
    /**
     * Seconds until the recorded time for this id, or -1 if nothing is recorded; example: stored
     * 1060 at current second 1000 gives 60, and a past time gives a value of zero or less.
     */
    public static int timeToNotificationWithId(String notificationId){
    	int currentTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
    	int id = Integer.parseInt(notificationId);
    	Integer notifyTime = notifications.get(id);
    	if(notifyTime == null){
    		return -1;
    	}
    	return notifyTime - currentTime;
    }
    
    /**
     * Tags crash reports with the given user id.
     */
    public static void setUserID(String id){
    	Crashlytics.setUserIdentifier(id);
    }
    
    /**
     * Keeps the latest checkpoint as a string key in crash reports; each call overwrites the
     * previous value.
     */
    public static void setCheckpoint(String value){
    	Crashlytics.setString("CheckPoint", value);
    }
}
