/*
 * Keeps the game's Activity in a static field for the other helpers. It also sends game_id,
 * version and channel as a form POST to a given url. active and register both reach the same post,
 * which hands the request to NetworkHelper on a new thread and drops the response.
 */
package com.norderia;

import android.app.Activity;

import com.norderia.network.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the game's activity for the helpers, and reports spread events to a statistics url.
 */
public class JniUtilities {

	/**
	 * Shared by every caller. It stays null until handleCreate runs, and it keeps the last
	 * activity passed in.
	 */
	private static Activity activity = null;

	public static void handleCreate(Activity act) {
		activity = act;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static void active(String url, int gameId, int version, String channel) {
		post(url, gameId, version, channel);
	}

	public static void register(String url, int gameId, int version, String channel) {
		post(url, gameId, version, channel);
	}

	// The request runs in the background, so the UI thread never waits on the network.
	private static void post(final String url, int gameId, int version, String channel) {
		// Built before the thread starts, and read only inside it. The ints are sent as their
		// decimal text.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("game_id", String.valueOf(gameId));
		map.put("version", String.valueOf(version));
		map.put("channel", channel);
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetworkHelper.sharedNetwork().dopost(url, map, 0);
			}
		}).start();
	}
}
