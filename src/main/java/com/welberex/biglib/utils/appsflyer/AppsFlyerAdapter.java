/*
 * Forwards install, revenue and custom events to the AppsFlyer library, sending nothing while the
 * developer key is empty. It keeps the application context from the start call for the later
 * revenue and event calls.
 */
package com.welberex.biglib.utils.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyerAdapter {

    private static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    private static Context mContext = null;

    public static void trackAppStarts(Context context) {
        if (isEnabled()) {
            AppsFlyerLib.setAppsFlyerKey(getAppsFlyerKey());
            AppsFlyerLib.sendTracking(context);
        }
        
        // Kept for trackRevenue, which sends nothing until this has run once.
        mContext = context.getApplicationContext();
    }

    /**
     * The currency is set just before the event, and the value is sent as its decimal string, so
     * 1.99f goes out as "1.99".
     */
    public static void trackRevenue(String revenueCurrency, float revenueValue) {
        if (isEnabled() && mContext != null) {
            AppsFlyerLib.setCurrencyCode(revenueCurrency);
            AppsFlyerLib.sendTrackingWithEvent(mContext, "purchase", String.valueOf(revenueValue));
        }
    }

    public static void trackEvent(String eventName, String eventValue) {
        if (isEnabled()) {
            // A null event value is sent as an empty string.
            AppsFlyerLib.sendTrackingWithEvent(mContext, getAppsFlyerKey(), eventName, eventValue != null ? eventValue : "");
        }
    }

    private static boolean isEnabled() {
        boolean isEnabled = true;

        if (getAppsFlyerKey().isEmpty()) {
            isEnabled = false;
        }

        return isEnabled;
    }

    private static String getAppsFlyerKey() {
        return APPSFLYER_DEV_KEY;
    }

    /**
     * Not gated by the key check, so it reaches the library even when tracking is disabled.
     */
    public static void setUserId(String userId){
        AppsFlyerLib.setAppUserId(userId);
    }
}
