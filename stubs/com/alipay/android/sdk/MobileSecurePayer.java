package com.alipay.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.URL;

/**
 * Stand-in for the Alipay secure payment client, a billing service that is not rebuilt here. It
 * answers unpaid, as when the user backs out, unless a test's own call to payWith has set it to
 * pay. Paying, it first requests the order's notify_url, as Alipay's server tells the game's
 * server, then answers the order signed with the key it was given. Each order it is handed is
 * written to android.util.Log under the tag "MobileSecurePayer".
 */
public class MobileSecurePayer {

	private static final String TAG = "MobileSecurePayer";
	private static final String UNPAID = "resultStatus={6001};memo={the user cancelled the payment};result={}";

	private static String payingKey = null;

	/** Later payments succeed, signed with this Base64 PKCS#8 key; null makes them unpaid again. */
	public static void payWith(String alipayPrivateKey) {
		payingKey = alipayPrivateKey;
	}

	/** Sends handler the Message what, whose obj is the result string, from another thread. */
	public boolean pay(final String info, final Handler handler, final int what, Activity activity) {
		Log.d(TAG, "pay " + info);
		final String key = payingKey;
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(what, key == null ? UNPAID : paid(info, key)));
			}
		}).start();
		return true;
	}

	private static String paid(String info, String key) {
		int iNotify = info.indexOf("notify_url=\"") + "notify_url=\"".length();
		String notifyUrl = info.substring(iNotify, info.indexOf('"', iNotify));
		try {
			new URL(notifyUrl).openStream().close();
		} catch (IOException e) {
			Log.e(TAG, "notify " + notifyUrl + " failed: " + e);
		}
		String order = info.substring(0, info.indexOf("&sign=")) + "&success=\"true\"";
		return "resultStatus={9000};memo={};result={" + order + "&sign_type=\"RSA\"&sign=\""
				+ Rsa.sign(order, key) + "\"}";
	}
}
