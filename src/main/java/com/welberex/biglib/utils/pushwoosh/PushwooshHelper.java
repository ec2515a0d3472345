/*
 * Connects an activity to Pushwoosh push notifications and reports registration results and
 * incoming pushes to one listener. If both the app id and project id are set, onCreate loads the
 * properties, stores the activity and listener, registers two broadcast receivers, starts the push
 * manager and checks the launch intent. Later calls share those stored fields: onResume and
 * onPause re-register and drop the receivers, onNewIntent and the registration receiver run
 * checkMessage, and the notification settings use the activity's application context. Unless
 * onCreate has run with both ids set, the remaining methods do nothing and getCustomData returns
 * an empty string.
 */
package com.welberex.biglib.utils.pushwoosh;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.welberex.properties.WelberexProperties;
import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.SendPushTagsCallBack;
import com.arellomobile.android.push.preference.SoundType;
import com.arellomobile.android.push.preference.VibrateType;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushwooshHelper {

    /**
     * checkMessage calls these for events found as intent extras, and the push message receiver
     * calls them with parsed message data.
     */
    public interface PushwooshMessageListener {
        public void onPushEventReceived(String event);

        public void onPushMessageReceived(JSONObject message);

        public void onRegister();

        public void onUnregister();

        public void onRegistrationError();

        public void onUnregistrationError();
    }

    private static final String KEY_FOR_PUSHWOOSH_API_KEY = "PW_APPID";
    private static final String KEY_FOR_PUSHWOOSH_PROJECT_ID = "PW_PROJECT_ID";

    private static final String TAG = "PushwooshHelper";
    /**
     * These three are set only by onCreate when Pushwoosh is enabled and stay null otherwise; the
     * methods below test them before use.
     */
    private static PushManager pushManager = null;
    private static Activity mainActivity = null;
    private static PushwooshMessageListener pushwooshMessageListener = null;

    public static void onCreate(Activity activity, PushwooshMessageListener messageListener) {
        WelberexProperties.loadProperties(activity);

        if (isPushwooshEnabled()) {
            PushwooshHelper.pushwooshMessageListener = messageListener;
            mainActivity = activity;
            registerReceivers();

            pushManager = PushManager.getInstance(activity);

            // A failed startup is only logged; registration and the launch-intent check still run.
            try {
                pushManager.onStartup(activity);
            } catch (Exception e) {
                Log.e(TAG, "Could not start Pushwoosh: ", e);
            }

            pushManager.registerForPushNotifications();
            // The launch intent may already carry event extras, which are delivered to the
            // listener here.
            checkMessage(activity.getIntent());
        }
    }

    public static void onResume() {
        if (isPushwooshEnabled()) {
            registerReceivers();
        }
    }

    public static void onPause() {
        if (isPushwooshEnabled()) {
            unregisterReceivers();
        }
    }

    /**
     * Puts the new intent on the activity so resetIntentValues strips its extras, then replaces it
     * with a blank Intent so later checks of the activity intent find nothing.
     */
    public static void onNewIntent(Intent intent) {
        if (isPushwooshEnabled() && mainActivity != null) {
            mainActivity.setIntent(intent);
            checkMessage(intent);
            mainActivity.setIntent(new Intent());
        }
    }

    private static void registerReceivers() {
        if (mainActivity != null) {
            // A receiver registered twice would get each broadcast twice.
            unregisterReceivers();
            // Action names are prefixed with the package name, so only broadcasts carrying this
            // app's prefix match.
            IntentFilter intentFilter = new IntentFilter(mainActivity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
            mainActivity.registerReceiver(pushMessageReceiver, intentFilter);

            intentFilter = new IntentFilter(mainActivity.getPackageName() + "."
                    + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
            mainActivity.registerReceiver(registrationBroadcastReceiver, intentFilter);
        }
    }

    private static void unregisterReceivers() {
        if (mainActivity != null) {
            try {
                mainActivity.unregisterReceiver(pushMessageReceiver);
            } catch (Exception e) {
                // pass. Throws exception if it is not registered.
            }

            try {
                mainActivity.unregisterReceiver(registrationBroadcastReceiver);
            } catch (Exception e) {
                // pass. Throws exception if it is not registered.
            }
        }
    }

    private static void checkMessage(Intent intent) {
        // Needs both an intent and a listener. Each extra is tested separately, so one intent
        // carrying several of them fires every matching callback in the order below.
        if (intent != null && pushwooshMessageListener != null) {
            // triggers when Pushwoosh sends data from push notification to you
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                String pushMessage = intent.getExtras().getString("PUSH_RECEIVE_EVENT");
                pushwooshMessageListener.onPushEventReceived(pushMessage);
            }

            // triggers when Pushwoosh successfully registers the device on Pushwoosh server
            if (intent.hasExtra("REGISTER_EVENT")) {
                pushwooshMessageListener.onRegister();
            }

            // triggers when Pushwoosh successfully unregisters the device from Pushwoosh server
            if (intent.hasExtra("UNREGISTER_EVENT")) {
                pushwooshMessageListener.onUnregister();
            }

            // triggers when Pushwoosh couldn't register the device
            if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
                pushwooshMessageListener.onRegistrationError();
            }

            // triggers when Pushwoosh couldn't unregister the device
            if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
                pushwooshMessageListener.onUnregistrationError();
            }

            // Clears the same extras from the activity's own intent so a later check of it does
            // not report them again.
            resetIntentValues();
        }
    }

    /**
     * Works on the activity's current intent, which can differ from the one checkMessage was
     * given, for example when the intent is a registration broadcast.
     */
    private static void resetIntentValues() {
        if (mainActivity != null) {
            Intent mainAppIntent = mainActivity.getIntent();

            if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
                mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
            }

            if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
                mainAppIntent.removeExtra("REGISTER_EVENT");
            }

            if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
                mainAppIntent.removeExtra("UNREGISTER_EVENT");
            }

            if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
                mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
            }

            if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
                mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
            }

            mainActivity.setIntent(mainAppIntent);
        }
    }

    /**
     * Both ids must be non-null and non-empty; the properties are read again on each call.
     */
    private static boolean isPushwooshEnabled() {
        boolean isPushwooshEnabled = false;

        if (getAppId() != null && !getAppId().isEmpty() && getProjectId() != null && !getProjectId().isEmpty()) {
            isPushwooshEnabled = true;
        }

        return isPushwooshEnabled;
    }

    private static String getAppId() {
        return WelberexProperties.getProperty(KEY_FOR_PUSHWOOSH_API_KEY);
    }

    private static String getProjectId() {
        return WelberexProperties.getProperty(KEY_FOR_PUSHWOOSH_PROJECT_ID);
    }

    // ///////////////////////////////////////////////////////////
    // ! PUSHWOOSH METHODS ////////////////////////////////////
    // ///////////////////////////////////////////////////////////

    public static void startTrackingGeoPushes() {
        // A no-op until an enabled onCreate has created the push manager; the same holds for the
        // next two methods.
        if (pushManager != null)
            pushManager.startTrackingGeoPushes();
    }

    public static void stopTrackingGeoPushes() {
        if (pushManager != null)
            pushManager.stopTrackingGeoPushes();
    }

    public static void unregisterForPushNotifications() {
        if (pushManager != null)
            pushManager.unregisterForPushNotifications();
    }

    // Pushwoosh broadcast receivers
    private static BroadcastReceiver registrationBroadcastReceiver = new RegisterBroadcastReceiver() {
        // Registration broadcasts go through the same extras check as launch and new intents.
        @Override
        protected void onRegisterActionReceive(Context context, Intent intent) {
            checkMessage(intent);
        }
    };

    private static BroadcastReceiver pushMessageReceiver = new BasePushMessageReceiver() {
        @Override
        protected void onMessageReceive(Intent intent) {
            // The message data arrives as a JSON string extra; if it cannot be parsed, the push is
            // logged and dropped without reaching the listener.
            if (pushwooshMessageListener != null) {
                try {
                    JSONObject pushMessage = new JSONObject(intent.getExtras().getString(
                            "pw_data_json_string"));
                    pushwooshMessageListener.onPushMessageReceived(pushMessage);
                } catch (JSONException exception) {
                    Log.w(TAG, "Push message processing failed: JSON data could not be parsed");
                }
            }
        }
    };

    public static String getCustomData() {
        // Returns an empty string until the push manager exists.
        return pushManager != null ? pushManager.getCustomData() : "";
    }

    public static void setMultiNotificationMode() {
        // Notification settings need enabled ids and a stored activity, whose application context
        // is passed to the library.
        if (isPushwooshEnabled() && mainActivity != null) {
            PushManager.setMultiNotificationMode(mainActivity.getApplicationContext());
        }
    }

    public static void setSimpleNotificationMode() {
        if (isPushwooshEnabled() && mainActivity != null) {
            PushManager.setSimpleNotificationMode(mainActivity.getApplicationContext());
        }
    }

    public static void setSoundNotificationType(SoundType soundNotificationType) {
        if (isPushwooshEnabled() && mainActivity != null) {
            PushManager.setSoundNotificationType(mainActivity.getApplicationContext(), soundNotificationType);
        }
    }

    public static void setVibrateNotificationType(VibrateType vibrateNotificationType) {
        if (isPushwooshEnabled() && mainActivity != null) {
            PushManager.setVibrateNotificationType(mainActivity.getApplicationContext(), vibrateNotificationType);
        }
    }

    /**
     * The callback is passed to the library unchanged; when Pushwoosh is disabled it is never
     * called.
     */
    public static void sendTags(Map<String, Object> tags, SendPushTagsCallBack callBack) {
        if (isPushwooshEnabled() && mainActivity != null) {
            PushManager.sendTags(mainActivity.getApplicationContext(), tags, callBack);
        }
    }
}
