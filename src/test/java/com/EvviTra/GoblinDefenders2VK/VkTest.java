/*
 * Drives the game's VK bridge the way the engine does. Each test starts the game and logs in, then
 * sends named messages with JSON arguments through AndroidNDKHelper.RecieveCppMessage and runs the
 * main looper until idle. It reads the replies back from ndk(), a list of "name json" lines.
 * Helpers count replies by prefix, take the JSON of the last reply of a name, and fire
 * DownloadManager completion broadcasts for picture downloads. VKService.data() is read to check
 * what the calls stored, such as groups, requests and wall posts.
 */
package com.EvviTra.GoblinDefenders2VK;

import static com.EvviTra.GoblinDefenders2VK.Game.idle;
import static com.EvviTra.GoblinDefenders2VK.Game.ndk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.easyndk.classes.AndroidNDKHelper;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import host.HostRunner;

/** The engine's VK calls, by name through EasyNDK, answered by the VK stand-in. */
@RunWith(HostRunner.class)
public class VkTest {
	/**
	 * The started activity, used as the Context for DownloadManager, for the external files
	 * directory and for sending broadcasts.
	 */
	private GoblinDefenders game;

	@Before
	public void startAndLogIn() throws Exception {
		// get() waits on what Game.start returns until the game activity is available.
		game = Game.start(true).get();
		call("LoginVK", "{}");
		// The login reply must be the first ndk() line, so the reply counts in each test include
		// this one onLoginSuccessful.
		assertEquals("onLoginSuccessful {\"id\":\"1001\"}", ndk().get(0));
	}

	/** The engine calling the receiver's method by name. */
	private static void call(String method, String json) throws Exception {
		// Handled through the helper's receiver, and idle() then runs whatever it queued on the
		// main looper, so replies are in ndk() before the caller asserts.
		AndroidNDKHelper.RecieveCppMessage(method, new JSONObject(json));
		idle();
	}

	private static long count(String prefix) {
		// Matches by prefix only, so a longer message name that starts with the same text is
		// counted too.
		return ndk().stream().filter(line -> line.startsWith(prefix)).count();
	}

	/** The JSON of the last message of that name. */
	private static JSONObject last(String name) throws Exception {
		String line = null;
		for (String message : ndk()) {
			// Requiring the name plus a space keeps a longer name with the same prefix from
			// matching, and the latest match wins.
			line = message.startsWith(name + " ") ? message : line;
		}
		// With no match, line stays null and substring throws NullPointerException. Otherwise the
		// name and the space are cut off, so "onPictureReady {...}" is parsed from index 15.
		return new JSONObject(line.substring(name.length() + 1));
	}

	private void downloadCompletes(long id) {
		// The broadcast the system sends when a download finishes. The tests pass 0 and 1 for the
		// first and second enqueued request.
		game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
	}

	@Test
	public void sessionCallsAndSignedOutErrors() throws Exception {
		// Still logged in from setup, so the check sends a second onLoginSuccessful.
		call("CheckIfLoggedInVK", "{}");
		assertEquals(2, count("onLoginSuccessful"));
		call("RequestPermissionVK", "{}");
		assertTrue(ndk().contains("onGetPermission null"));
		call("LogoutVK", "{}");
		// After logout the check adds no login reply, and the count stays at 2.
		call("CheckIfLoggedInVK", "{}");
		assertEquals(2, count("onLoginSuccessful"));
		// While signed out, these three calls and the two below each reply onAuthError, which
		// gives the count of 5.
		for (String method : new String[] { "GetUserInfoVK", "GetAllFriendsVK", "checkAuthVK" }) {
			call(method, "{}");
		}
		call("GetFriendsVK", "{\"invite\":\"1\",\"limit\":\"10\"}");
		call("JoinGroupVK", "{\"group\":\"77001\"}");
		assertEquals(5, count("onAuthError"));
		// Logs in again so expireToken has a session to end, and the engine is told with onLogout.
		call("LoginVK", "{}");
		VKSdk.expireToken();
		assertTrue(ndk().contains("onLogout null"));
		// The captcha alert appears only once the looper has run.
		VKSdk.askForCaptcha();
		idle();
		assertEquals("Captcha needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void userInfoWithProfilePicture() throws Exception {
		call("GetUserInfoVK", "{}");
		String info = "{\"id\":\"1001\",\"name\":\"Ivan Petrov\",\"publish\":\"YES\"}";
		// One user-info call sends the same JSON as both onCheckGroups and onGotUserInfo, and asks
		// the engine once to delete its cached picture.
		assertTrue(ndk().contains("onCheckGroups " + info));
		assertTrue(ndk().contains("onGotUserInfo " + info));
		assertEquals(1, count("deletePicFromCache"));
		DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		// The profile photo is the first request that the DownloadManager shadow recorded.
		assertEquals("https://vk.example/photo/1001_200.jpg", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		downloadCompletes(0);
		// Completing download 0 reports a file named "profile" plus the user id in the external
		// files directory, and the same name as uid.
		assertEquals(new File(game.getExternalFilesDir(""), "profile1001").getPath(), last("onProfilePictureReady").get("icon_path"));
		assertEquals("profile1001", last("onProfilePictureReady").get("uid"));
	}

	@Test
	public void friendsForInvitesAndRequestsOneAtATime() throws Exception {
		call("GetAllFriendsVK", "{}");
		assertTrue(ndk().contains("onGotUserAllFriend {\"1002\":\"Olga Smirnova\",\"1003\":\"Pavel Orlov\",\"1004\":\"Anna Volkova\"}"));
		// These two identical invite requests are sent with no idle() between them. Three calls
		// then give only two onGotFriends replies, so just one of the duplicates is answered.
		AndroidNDKHelper.RecieveCppMessage("GetFriendsVK", new JSONObject("{\"invite\":\"1\",\"limit\":\"10\"}"));
		AndroidNDKHelper.RecieveCppMessage("GetFriendsVK", new JSONObject("{\"invite\":\"1\",\"limit\":\"10\"}"));
		call("GetFriendsVK", "{\"invite\":\"0\",\"limit\":\"10\"}");
		assertEquals(2, count("onGotFriends"));
		// The invite list holds 1003 and 1004 and the other list holds 1002. Each reply carries
		// the invite flag it was requested with.
		assertTrue(ndk().contains("onGotFriends {\"1003\":\"Pavel Orlov\",\"1004\":\"Anna Volkova\",\"invite\":\"1\"}"));
		assertTrue(ndk().contains("onGotFriends {\"1002\":\"Olga Smirnova\",\"invite\":\"0\"}"));
	}

	@Test
	public void groupsJoinedAndChecked() throws Exception {
		// Of the two groups only 77002 counts as joined for user 1001, so there is one
		// onJoinedGroup, and onGroupsChecked is the final line.
		call("CheckIfJoinedGroupsVK", "{\"groups\":[\"77001\",\"77002\"],\"id\":\"1001\"}");
		assertEquals(1, count("onJoinedGroup"));
		assertTrue(ndk().contains("onJoinedGroup {\"groupID\":\"77002\"}"));
		assertTrue(ndk().get(ndk().size() - 1).equals("onGroupsChecked null"));
		// Joining the unknown group 99999 adds no onJoinedGroup. Joining 77001 adds one, and its
		// member list then ends with 1001 after 1002.
		call("JoinGroupVK", "{\"group\":\"99999\"}");
		call("JoinGroupVK", "{\"group\":\"77001\"}");
		assertEquals(2, count("onJoinedGroup"));
		assertTrue(ndk().contains("onJoinedGroup {\"groupID\":\"77001\"}"));
		assertEquals("[1002,1001]", VKService.data().getJSONObject("groups").getJSONArray("77001").toString());
		assertFalse(ndk().contains("onAuthError null"));
	}

	/**
	 * Builds SendRequestWithDataVK arguments for friend 1003 with the given isSendGift and
	 * enableSocialRequests strings.
	 */
	private static String request(String gift, String enabled) {
		return "{\"friends\":[\"1003\"],\"message\":\"Take it\",\"nameBonus\":\"gems\",\"isSendGift\":\"" + gift
				+ "\",\"enableSocialRequests\":\"" + enabled + "\"}";
	}

	@Test
	public void requestsSentDeletedAndAuthChecked() throws Exception {
		// With enableSocialRequests 0 nothing is stored for 1003, and with 1 an invite is stored.
		// Gift "-1" adds nothing to the stored list, yet every call still sends onRequestSent,
		// three in all.
		call("SendRequestWithDataVK", request("1", "0"));
		assertFalse(VKService.data().getJSONObject("requests").has("1003"));
		call("SendRequestWithDataVK", request("2", "1"));
		JSONArray sent = VKService.data().getJSONObject("requests").getJSONArray("1003");
		assertEquals("{\"from\":1001,\"type\":\"invite\",\"text\":\"Take it\",\"name\":\"gems\"}", sent.get(0).toString());
		call("SendRequestWithDataVK", request("-1", "1"));
		assertEquals(1, sent.length());
		assertEquals(3, count("onRequestSent"));
		assertTrue(ndk().contains(
				"onRequestSent {\"selectedFriends\":[\"1003\"],\"bonus\":\"gems\",\"isSendGift\":\"2\",\"type\":\"invite\"}"));

		// Deleting app requests removes the entries stored for the signed-in user 1001.
		call("deleteAppRequestsVK", "{}");
		assertFalse(VKService.data().getJSONObject("requests").has("1001"));
		// The check succeeds at first. Removing the first entry of app_users makes the next check
		// report onAuthError.
		call("checkAuthVK", "{}");
		assertTrue(ndk().contains("onAuthSuccess null"));
		VKService.data().getJSONArray("app_users").remove(0);
		call("checkAuthVK", "{}");
		assertTrue(ndk().contains("onAuthError null"));
	}

	@Test
	public void storyPostedOrCancelled() throws Exception {
		String story = "{\"title\":\"Victory\",\"message\":\"Level 5\",\"store\":\"https://store.example/gd2\",\"picture\":\"photo1001_1\"}";
		// PostStoryVK shows a dialog. Its positive button posts to user 1001's wall, with title
		// and message joined by a newline and the picture and store link as attachments.
		call("PostStoryVK", story);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ndk().contains("onStoryPublished null"));
		JSONObject post = VKService.data().getJSONObject("wall").getJSONArray("1001").getJSONObject(0);
		assertEquals("Victory\nLevel 5", post.getString("text"));
		assertEquals("photo1001_1,https://store.example/gd2", post.getString("attachments"));
		// The negative button of the second dialog ends in onShareDialogClosed.
		call("PostStoryVK", story);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(ndk().contains("onShareDialogClosed null"));
	}

	@Test
	public void picturesFromDiskQueueOrDeleted() throws Exception {
		// A file named by the uid already in the external files directory is answered with its
		// absolute path. DeletePictureVK names that path in deletePicFromCache and removes the
		// file.
		File onDisk = new File(game.getExternalFilesDir(""), "1004");
		onDisk.createNewFile();
		call("GetUserPictureVK", "{\"uid\":\"1004\"}");
		assertEquals(onDisk.getAbsolutePath(), last("onPictureReady").get("icon_path"));
		call("DeletePictureVK", "{\"id\":\"1004\"}");
		assertEquals(onDisk.getAbsolutePath(), last("deletePicFromCache").get("file"));
		assertFalse(onDisk.exists());

		call("GetUserPictureVK", "{\"uid\":\"1003\"}");
		// Cancelling right after the 1003 request empties PictureManager.objectsList.
		call("CancelAllDownloadsVK", "{}");
		assertTrue(PictureManager.objectsList.isEmpty());
		call("GetUserPictureVK", "{\"uid\":\"1002\"}");
		// Waits until the 1002 request leaves objectsList and exactly one download exists. The
		// cancelled 1003 request therefore never reached DownloadManager, and 1002 is request 0.
		Game.until(() -> PictureManager.objectsList.isEmpty(), "picture fetched");
		DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		Game.until(() -> shadowOf(downloads).getRequestCount() == 1, "download started");
		downloadCompletes(0);
		assertEquals("1002", last("onPictureReady").get("uid"));
		assertEquals(new File(game.getExternalFilesDir(""), "1002").getPath(), last("onPictureReady").get("icon_path"));
	}

	@Test
	public void eachPictureIsAnsweredWhenItsOwnDownloadCompletes() throws Exception {
		// Two downloads are enqueued in call order: 1002 as request 0 and 1003 as request 1.
		call("GetUserPictureVK", "{\"uid\":\"1002\"}");
		call("GetUserPictureVK", "{\"uid\":\"1003\"}");
		DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		Game.until(() -> shadowOf(downloads).getRequestCount() == 2, "both downloads started");
		assertEquals("https://vk.example/photo/1002_50.jpg", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		// Each completion answers only the picture with its own id. Completing 0 a second time
		// adds no reply, so three broadcasts give two onPictureReady.
		downloadCompletes(0);
		assertEquals(1, count("onPictureReady"));
		assertEquals("1002", last("onPictureReady").get("uid"));
		downloadCompletes(1);
		downloadCompletes(0);
		assertEquals(2, count("onPictureReady"));
		assertEquals("1003", last("onPictureReady").get("uid"));
	}
}
