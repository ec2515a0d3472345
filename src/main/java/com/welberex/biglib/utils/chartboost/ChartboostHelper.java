/*
 * Forwards activity lifecycle, caching and ad-display calls to the Chartboost SDK, but only when
 * both the app id and app signature properties are non-empty. onCreate must come first: it loads
 * the properties that every later enabled check reads, starts the SDK with those credentials and
 * sets the delegate before passing on the create event. When either credential is missing, every
 * forwarding method is a no-op and onBackPressed reports false.
 */
package com.welberex.biglib.utils.chartboost;

import android.app.Activity;

import com.welberex.properties.WelberexProperties;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

public class ChartboostHelper {

    private static final String KEY_FOR_CHARTBOOST_APP_ID = "chartboost_app_id";
    private static final String KEY_FOR_CHARTBOOST_APP_SIGNATURE = "chartboost_app_signature";

    private static boolean areChartboostKeysChecked = false;
    private static boolean isChartboostEnabled = false;

    public static void onCreate(Activity activity, ChartboostDelegate chartboostDelegate) {
        WelberexProperties.loadProperties(activity);

        // The SDK is started and the delegate set before Chartboost.onCreate receives the
        // activity; a null delegate is simply not set.
        if (isChartboostEnabled()) {
            Chartboost.startWithAppId(activity, getAppId(), getAppSignature());

            if (chartboostDelegate != null) {
                Chartboost.setDelegate(chartboostDelegate);
            }

            Chartboost.onCreate(activity);
        }
    }

    public static void onStart(Activity activity) {
        if (isChartboostEnabled()) {
            Chartboost.onStart(activity);
        }
    }

    public static void onResume(Activity activity) {
        if (isChartboostEnabled()) {
            Chartboost.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (isChartboostEnabled()) {
            Chartboost.onPause(activity);
        }
    }

    public static void onStop(Activity activity) {
        if (isChartboostEnabled()) {
            Chartboost.onStop(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        if (isChartboostEnabled()) {
            Chartboost.onDestroy(activity);
        }
    }

    /**
     * Returns false when Chartboost is disabled or did not consume the event, leaving the caller
     * to handle the back press itself.
     */
    public static boolean onBackPressed() {
        boolean isBackPressedEventHandled = false;

        if (isChartboostEnabled()) {
            isBackPressedEventHandled = Chartboost.onBackPressed();
        }

        return isBackPressedEventHandled;
    }

    /**
     * The show and cache methods pass the location string through unchanged.
     */
    public static void showInterstitial(String location) {
        if (isChartboostEnabled()) {
            Chartboost.showInterstitial(location);
        }
    }

    public static void showRewardedVideo(String location) {
        if (isChartboostEnabled()) {
            Chartboost.showRewardedVideo(location);
        }
    }

    public static void showMoreApps(String location) {
        if (isChartboostEnabled()) {
            Chartboost.showMoreApps(location);
        }
    }

    public static void cacheInterstitial(String location) {
        if (isChartboostEnabled()) {
            Chartboost.cacheInterstitial(location);
        }
    }

    public static void cacheRewardedVideo(String location) {
        if (isChartboostEnabled()) {
            Chartboost.cacheRewardedVideo(location);
        }
    }

    public static void cacheMoreApps(String location) {
        if (isChartboostEnabled()) {
            Chartboost.cacheMoreApps(location);
        }
    }

    private static String getAppId() {
        return WelberexProperties.getProperty(KEY_FOR_CHARTBOOST_APP_ID);
    }

    private static String getAppSignature() {
        return WelberexProperties.getProperty(KEY_FOR_CHARTBOOST_APP_SIGNATURE);
    }

    /**
     * Enabled only when both properties are non-empty, so an id paired with an empty signature,
     * for example, leaves Chartboost disabled.
     */
    private static boolean isChartboostEnabled() {
        if (!areChartboostKeysChecked) {
            if (!getAppId().isEmpty() && !getAppSignature().isEmpty()) {
                isChartboostEnabled = true;
            } else {
                isChartboostEnabled = false;
            }
        }

        return isChartboostEnabled;
    }
}
