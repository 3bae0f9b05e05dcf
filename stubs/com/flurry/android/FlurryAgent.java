package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which is not rebuilt here: it keeps the open session's
 * key and writes each setting, session and event to android.util.Log under the tag "FlurryAgent"
 * instead of sending it to Flurry.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static String sessionKey = null;

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Log.d(TAG, "setCaptureUncaughtExceptions " + capture);
	}

	public static void setReportLocation(boolean report) {
		Log.d(TAG, "setReportLocation " + report);
	}

	public static void setUseHttps(boolean useHttps) {
		Log.d(TAG, "setUseHttps " + useHttps);
	}

	public static void setVersionName(String versionName) {
		Log.d(TAG, "setVersionName " + versionName);
	}

	public static void onStartSession(Context context, String apiKey) {
		sessionKey = apiKey;
		Log.d(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession " + sessionKey);
		sessionKey = null;
	}

	public static void logEvent(String eventId, boolean timed) {
		logEvent(eventId, Collections.<String, String>emptyMap(), timed);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.d(TAG, "logEvent " + eventId + " " + parameters + " timed=" + timed + " session=" + sessionKey);
	}

	public static void endTimedEvent(String eventId) {
		Log.d(TAG, "endTimedEvent " + eventId);
	}
}
