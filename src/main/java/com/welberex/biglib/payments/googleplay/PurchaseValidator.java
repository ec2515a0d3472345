/*
 * Validates a purchase on a server. It sends the purchase data, its signature, the app's package
 * name and a fixed platform tag as a JSON POST, then reports the verdict through a
 * PurchaseValidatorDelegate. validatePurchase moves the network call off the main thread, while
 * validatePurchaseSyncronously runs it on the calling thread. In both, processResponse reads
 * status, message and isValid from the JSON reply and routes to the validated, invalidated or
 * error callback. The delegate lives in one static field that each call overwrites, so callbacks
 * go to whichever delegate the most recent call stored.
 */
package com.welberex.biglib.payments.googleplay;

import android.content.Context;
import android.os.Looper;

import com.welberex.f2p.common.BackgroundExecutor;
import com.welberex.f2p.data.RequestData;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;
import com.welberex.f2p.network.RequestProcessor;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseValidator {

    private static final String TAG = "PurchaseValidator";

    private static final String SERVER_API_URL = "https://in-app-validator.example/hello.php";
    private static final String SERVER_REQUEST_PLATFORM_ANDROID = "Android";
    private static final String SERVER_REQUEST_TAG_PLATFORM = "platform";
    private static final String SERVER_REQUEST_TAG_PACKAGE = "package";
    private static final String SERVER_REQUEST_TAG_RESPONSE_DATA = "responseData";
    private static final String SERVER_REQUEST_TAG_SIGNATURE = "signature";
    private static final String SERVER_RESPONSE_TAG_STATUS = "status";
    private static final String SERVER_RESPONSE_TAG_MESSAGE = "message";
    private static final String SERVER_RESPONSE_TAG_IS_VALID = "isValid";
    private static final String SERVER_RESPONSE_STATUS_OK = "OK";
    private static final String SERVER_RESPONSE_STATUS_ERROR = "ERROR";


    /**
     * The delegate is read at notification time rather than captured per call, and a null delegate
     * makes every outcome silent.
     */
    private static PurchaseValidatorDelegate pvDelegate;


    public static void validatePurchase(final Context context,
                                        final String inAppPurchaseData,
                                        final String inAppDataSignature,
                                        final PurchaseValidatorDelegate purchaseValidatorDelegate) {

        // It is stored before the request is built because the request-data constructor can
        // already report errors through it.
        pvDelegate = purchaseValidatorDelegate;

        // Called from the main thread, this returns at once and the delegate is invoked later on
        // an executor thread. From any other thread it blocks until the callbacks have run.
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String packageName = context.getApplicationContext().getPackageName();

                PurchaseValidatorRequestData requestData = new PurchaseValidatorRequestData(SERVER_API_URL, packageName, inAppPurchaseData, inAppDataSignature);

                try {
                    // A send failure arrives as LibException and becomes an error callback, while
                    // malformed replies are handled in processResponse.
                    JSONObject response = RequestProcessor.sendRequest(context, requestData);
                    processResponse(inAppPurchaseData, inAppDataSignature, response);

                } catch (LibException e) {
                    notifyDelegateWithError("Could not send validation request", e);
                }
            }
        });


    }

    /**
     * Same steps as validatePurchase but always on the caller's thread, so it returns only after
     * the delegate has been notified.
     */
    public static void validatePurchaseSyncronously(final Context context,
                                        final String inAppPurchaseData,
                                        final String inAppDataSignature,
                                        final PurchaseValidatorDelegate purchaseValidatorDelegate) {

        pvDelegate = purchaseValidatorDelegate;

        String packageName = context.getApplicationContext().getPackageName();

        PurchaseValidatorRequestData requestData = new PurchaseValidatorRequestData(SERVER_API_URL, packageName, inAppPurchaseData, inAppDataSignature);

        try {
            JSONObject response = RequestProcessor.sendRequest(context, requestData);
            processResponse(inAppPurchaseData, inAppDataSignature, response);

        } catch (LibException e) {
            notifyDelegateWithError("Could not send validation request", e);
        }
    }


    private static void processResponse(String inAppPurchaseData,
                                        String inAppDataSignature,
                                        JSONObject response) {

        // With no delegate, the reply is not parsed at all.
        if (pvDelegate != null) {
            try {
                // getString throws JSONException for a missing status or message key, which
                // becomes the "Could not process server response" error.
                String responseStatus = response.getString(SERVER_RESPONSE_TAG_STATUS);
                String message = response.getString(SERVER_RESPONSE_TAG_MESSAGE);

                // Examples: {status OK, isValid false, message m} calls onPurchaseInvalidated with
                // m. {status ERROR, message m} calls onPurchaseValidationError with m. Status OK
                // without isValid throws JSONException and goes to the error path.
                if (responseStatus.equals(SERVER_RESPONSE_STATUS_OK)) {
                    notifyDelegateWithResult(inAppPurchaseData, inAppDataSignature, response.getBoolean(SERVER_RESPONSE_TAG_IS_VALID), response.getString(SERVER_RESPONSE_TAG_MESSAGE));
                }

                if (responseStatus.equals(SERVER_RESPONSE_STATUS_ERROR)) {
                    notifyDelegateWithError(message, new Exception(message));
                }

                // A status string can equal at most one constant, so each parsed reply triggers
                // exactly one of the three branches. For example, a status of PENDING lands here.
                if (!responseStatus.equals(SERVER_RESPONSE_STATUS_ERROR) && !responseStatus.equals(SERVER_RESPONSE_STATUS_OK)) {
                    String errMessage = "Uknown status received from server. Status: " + responseStatus + ", message: " + message;
                    notifyDelegateWithError(errMessage, new Exception(errMessage));
                }

            } catch (JSONException e) {
                notifyDelegateWithError("Could not process server response", e);
            }
        }
    }


    private static void notifyDelegateWithResult(String inAppPurchaseData,
                                                 String inAppDataSignature,
                                                 boolean isValidPurchase,
                                                 String message) {

        if(pvDelegate != null) {
            // isValid false is a definite rejection, separate from the error path used for
            // transport and parsing failures.
            if (isValidPurchase) {
                pvDelegate.onPurchaseValidated(inAppPurchaseData, inAppDataSignature);
            } else {
                pvDelegate.onPurchaseInvalidated(inAppPurchaseData, inAppDataSignature, message);
            }
        }
    }

    private static void notifyDelegateWithError(String errorMessage, Exception exception) {
        if (pvDelegate != null) {
            pvDelegate.onPurchaseValidationError(errorMessage, exception);
        }
    }

    private static void runOnBackgroundThread(Runnable runnable) {
        // on the main thread the runnable goes to the background executor; on any other thread it runs directly

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            BackgroundExecutor.execute(runnable);
        } else {
            runnable.run();
        }
    }


    /**
     * Builds the POST body, and through getResult hands the processed reply back to sendRequest.
     */
    private static class PurchaseValidatorRequestData extends RequestData<JSONObject, JSONObject> {

        private PurchaseValidatorRequestData(String url, String packageName, String purchaseData, String purchaseDataSignature) {

            JSONObject requestParams = new JSONObject();
            try
            {
                // putOpt skips null values, so a null package, purchase data or signature leaves
                // that key out of the body instead of failing.
                requestParams.putOpt(SERVER_REQUEST_TAG_PLATFORM, SERVER_REQUEST_PLATFORM_ANDROID);
                requestParams.putOpt(SERVER_REQUEST_TAG_PACKAGE, packageName);
                requestParams.putOpt(SERVER_REQUEST_TAG_RESPONSE_DATA, purchaseData);
                requestParams.putOpt(SERVER_REQUEST_TAG_SIGNATURE, purchaseDataSignature);

                // setData runs only if every put and the URL parse succeed. Otherwise the request
                // stays unconfigured and the error goes to the current delegate.
                setData(new URL(url), requestParams.toString(), RequestData.Method.POST, new JsonResponseProcessor(), true);

            } catch (JSONException e) {
                notifyDelegateWithError("Could not start validation request", e);
            } catch (MalformedURLException e) {
                notifyDelegateWithError("Could not start validation request", e);
            }
        }

        @Override
        public JSONObject getResult(JSONObject processedResponseData) throws LibException {
            // The processed response is already a JSONObject, so it is returned without
            // conversion.
            return processedResponseData;
        }
    }


    /**
     * Callbacks run on the thread that performed the validation: an executor thread for
     * validatePurchase called from the main thread, otherwise the caller's thread.
     */
    public static interface PurchaseValidatorDelegate {
        void onPurchaseValidated(String inAppPurchaseData, String inAppDataSignature);
        void onPurchaseInvalidated(String inAppPurchaseData, String inAppDataSignature, String message);
        void onPurchaseValidationError(String errorMessage, Exception exception);
    }

}
