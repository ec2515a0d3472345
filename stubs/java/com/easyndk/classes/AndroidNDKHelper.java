package com.easyndk.classes;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

/**
 * Stand-in for EasyNDK's bridge between the native engine and Java. Messages to the engine are
 * logged under the tag "EasyNDK" as "name json"; the engine's calls into Java come through
 * RecieveCppMessage, which calls the receiver's method of that name with the JSON parameters.
 */
public class AndroidNDKHelper {
	public static final String TAG = "EasyNDK";

	private static Object receiver;

	public static void SetNDKReciever(Object ndkReceiver) {
		receiver = ndkReceiver;
	}

	public static void SendMessageWithParameters(String name, JSONObject params) {
		Log.d(TAG, name + " " + params);
	}

	public static void RecieveCppMessage(String name, JSONObject params) throws Exception {
		try {
			receiver.getClass().getMethod(name, JSONObject.class).invoke(receiver, params);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}
}
