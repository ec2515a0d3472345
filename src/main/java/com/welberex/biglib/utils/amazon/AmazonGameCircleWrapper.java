/*
 * Wraps one static Amazon GameCircle client for achievements, leaderboards and Whispersync data.
 * init starts the client asynchronously, and the shared callback stores the client when the
 * service is ready, or clears it and records the status when it is not. Most public methods first
 * test that stored client through isServiceReady and do nothing while it is null, so calls made
 * before readiness are dropped rather than queued. The increment methods read the current value,
 * then submit the sum from the response callback through the plain setters, which attach any
 * callback registered with the matching setter method.
 */
package com.welberex.biglib.utils.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.GetAchievementResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetLeaderboardsResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.EnumSet;

public class AmazonGameCircleWrapper {
    
    private static final String TAG = AmazonGameCircleWrapper.class.getSimpleName();

    private static AmazonGamesClient amazonGamesClient = null;
    private static AmazonGamesStatus aGServiceStatus = null;

    private static AGResponseCallback<SubmitScoreResponse> mSubmitScoreCallback = null;
    private static AGResponseCallback<UpdateProgressResponse> mAchievementProgressCallback = null;

    /**
     * Passed to every initialize call from init, and the only code that sets or clears the client
     * the other methods depend on.
     */
    private static AmazonGamesCallback mAmazonGamesCallback = new AmazonGamesCallback() {
        public void onServiceReady(AmazonGamesClient aGClient) {
            Log.i(TAG, "Service ready");
            // Storing the client is what makes isServiceReady return true.
            amazonGamesClient = aGClient;
            amazonGamesClient.setPopUpLocation(PopUpLocation.TOP_CENTER);
        }

        public void onServiceNotReady(AmazonGamesStatus statusCode) {
            // Clearing the client turns later calls into no-ops; the status is kept only for the
            // log line in isServiceReady.
            amazonGamesClient = null;
            aGServiceStatus = statusCode;
            Log.e(TAG, "Service not ready with status: " + statusCode);
        }
    };

    /**
     * Returns before the service is ready, so methods called right after this do nothing until the
     * shared callback has stored a client.
     */
    public static void init(Activity activity, EnumSet<AmazonGamesFeature> myGameFeatures) {
        AmazonGamesClient.initialize(activity, mAmazonGamesCallback, myGameFeatures);
    }

    /**
     * Readiness depends only on the stored client; a recorded status is added to the debug log
     * when one exists.
     */
    private static boolean isServiceReady() {
        boolean isReady = true;

        if (amazonGamesClient == null) {
            Log.d(TAG, "Service is not ready" + (aGServiceStatus != null ? " with status: " + aGServiceStatus : ""));
            isReady = false;
        }

        return isReady;
    }

    /**
     * Both lifecycle calls act on the library's static client and are skipped while no client is
     * stored.
     */
    public static void onPause() {
        if (isServiceReady()) {
            AmazonGamesClient.release();
        }
    }

    public static void onDestroy() {
        if (isServiceReady()) {
            AmazonGamesClient.shutdown();
        }
    }
    
    public static void setAchievementProgress(final String achievementId, final float progress) {
        if (isServiceReady()) {
            AGResponseHandle<UpdateProgressResponse> handle = amazonGamesClient.getAchievementsClient()
                    .updateProgress(achievementId, progress);

            // Without a registered progress callback the update is still sent, but its result is
            // ignored.
            if (mAchievementProgressCallback != null) {
                handle.setCallback(mAchievementProgressCallback);
            }
        }
    }

    /**
     * The stored progress is fetched first and the sum is set in the callback, which checks
     * readiness again when it runs.
     */
    public static void incrementAchievementProgress(final String achievementId, final float value) {
        if (isServiceReady()) {
            amazonGamesClient.getAchievementsClient().getAchievement(achievementId)
                    .setCallback(new AGResponseCallback<GetAchievementResponse>() {
                @Override
                public void onComplete(GetAchievementResponse response) {
                    float progress = 0;

                    // Progress of 0 or below counts as 0, so a stored 40 with value 10 sets 50,
                    // while a stored 0 with value 10 sets 10.
                    if (response.getAchievement().getProgress() > 0) {
                        progress = response.getAchievement().getProgress();
                    }

                    AmazonGameCircleWrapper.setAchievementProgress(achievementId, value + progress);
                }
            });
        }
    }

    public static void setAchievementProgressCallback(AGResponseCallback<UpdateProgressResponse> callback) {
        AmazonGameCircleWrapper.mAchievementProgressCallback = callback;
    }

    public static void openAchievementsPage() {
        if (isServiceReady()) {
            amazonGamesClient.getAchievementsClient().showAchievementsOverlay();
        }
    }

    public static void submitLeaderboardScore(final String leaderboardId, final long score) {
        if (isServiceReady()) {
            AGResponseHandle<SubmitScoreResponse> handle = amazonGamesClient.getLeaderboardsClient()
                    .submitScore(leaderboardId, score);

            if (mSubmitScoreCallback != null) {
                handle.setCallback(mSubmitScoreCallback);
            }
        }
    }

    /**
     * Uses the local player's global all-time score; if the service is not ready, getPlayerScore
     * never attaches this callback and nothing is submitted.
     */
    public static void incrementLeaderboardScore(final String leaderboardId, final long value) {
        getPlayerScore(leaderboardId, LeaderboardFilter.GLOBAL_ALL_TIME, new AGResponseCallback<GetPlayerScoreResponse>() {

            @Override
            public void onComplete(GetPlayerScoreResponse response) {
                long score = 0;

                // A score of 0 or below counts as 0, so a stored 150 with value 20 submits 170,
                // while a stored 0 with value 20 submits 20.
                if (response.getScoreValue() > 0) {
                    score = response.getScoreValue();
                }

                AmazonGameCircleWrapper.submitLeaderboardScore(leaderboardId, value + score);
            }
        });
    }

    public static void setSubmitScoreCallback(AGResponseCallback<SubmitScoreResponse> callback) {
        AmazonGameCircleWrapper.mSubmitScoreCallback = callback;
    }

    /**
     * The callback is attached only when the service is ready; otherwise it is never called.
     */
    public static void getPlayerScore(final String leaderboardId, LeaderboardFilter filter,
            AGResponseCallback<GetPlayerScoreResponse> callback) {
        if (isServiceReady()) {
            amazonGamesClient.getLeaderboardsClient().getLocalPlayerScore(leaderboardId, filter).setCallback(callback);
        }
    }

    public static void getLeaderboardList(AGResponseCallback<GetLeaderboardsResponse> callback) {
        if (isServiceReady()) {
            amazonGamesClient.getLeaderboardsClient().getLeaderboards().setCallback(callback);
        }
    }

    public static void openLeaderboardPage() {
        if (isServiceReady()) {
            amazonGamesClient.getLeaderboardsClient().showLeaderboardsOverlay();
        }
    }

    /**
     * The Whispersync pair goes through the library's static Whispersync client and does not test
     * isServiceReady.
     */
    public static void setCloudSyncListener(WhispersyncEventListener listener) {
        AmazonGamesClient.getWhispersyncClient().setWhispersyncEventListener(listener);
    }
    
    public static GameDataMap getGameDataMap() {
        return AmazonGamesClient.getWhispersyncClient().getGameData();
    }
}
