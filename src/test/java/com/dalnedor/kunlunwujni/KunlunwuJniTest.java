/*
 * Calls KunlunwuJni's static services directly, as the native game would, against a freshly set-up
 * KunlunwuActivity. The checks cover Flurry events, file paths, network and device facts, the
 * clipboard, opening a link and the loading spinner. Robolectric shadows supply the storage state,
 * connectivity and Wi-Fi data, and results are read back from those shadows or from captured logs.
 */
package com.dalnedor.kunlunwujni;

import static com.dalnedor.kunlunchuanqi.KunlunwuActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dalnedor.kunlunchuanqi.KunlunwuActivity;

import java.io.File;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** KunlunwuJni's services, called as the native game calls them while KunlunwuActivity runs. */
@RunWith(RobolectricTestRunner.class)
public class KunlunwuJniTest {

	private Activity activity;

	@Before
	public void start() {
		// Each test gets a new activity, so state left on the previous activity's views or shadows
		// does not carry over.
		activity = Robolectric.buildActivity(KunlunwuActivity.class).setup().get();
	}

	@Test
	public void analyticsReachFlurry() {
		// Twelve pairs, two more than the ten that reach Flurry below.
		String[] keys = new String[12];
		String[] values = new String[12];
		for (int i = 0; i < 12; i++) {
			keys[i] = "k" + i;
			values[i] = "v" + i;
		}
		KunlunwuJni.flurryLogEvent("level", true);
		KunlunwuJni.flurryLogEventWithParams("shop", keys, values, false);
		// Eleven values against twelve keys. The filter below finds no logEvent for "odd", so
		// mismatched arrays log nothing.
		KunlunwuJni.flurryLogEventWithParams("odd", keys, new String[11], false);
		KunlunwuJni.flurryEndTimeEvent("level");

		// Keeps only event lines, dropping session lines such as onStartSession.
		List<String> events = logs("FlurryAgent").stream()
				.filter(log -> log.startsWith("logEvent") || log.startsWith("endTimedEvent")).collect(Collectors.toList());
		// The three events are level, shop and the end of level. "odd" does not appear.
		assertEquals(3, events.size());
		// An event without parameters shows them as {}. The timed flag passed in comes through as
		// timed=true.
		assertEquals("logEvent level {} timed=true session=FLURRY_KEY_CHUANQI", events.get(0));
		String shop = events.get(1);
		assertTrue(shop, shop.startsWith("logEvent shop {") && shop.endsWith("} timed=false session=FLURRY_KEY_CHUANQI"));
		// Only k0 to k9 are kept. k10 and k11 are dropped, and contains("k10") also covers k11's
		// absence, since neither appears.
		assertTrue(shop, shop.contains("k0=v0") && shop.contains("k9=v9") && !shop.contains("k10"));
		assertEquals("endTimedEvent level", events.get(2));
	}

	@Test
	public void filesGoToExternalStorageWhenItIsMounted() {
		// Without mounted storage, the path is "" rather than null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("", KunlunwuJni.getSDPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sd = KunlunwuJni.getSDPath();
		// When storage is mounted, the path is the app's own external files directory.
		assertEquals(activity.getExternalFilesDir(null).toString(), sd);

		assertTrue(KunlunwuJni.makeDirectory(sd + "/saves"));
		assertTrue(new File(sd + "/saves").isDirectory());
		// The folders a and b do not exist yet, so createFile must make the missing parent
		// folders.
		String file = sd + "/saves/a/b/slot1.dat";
		assertTrue(KunlunwuJni.createFile(file));
		assertTrue(new File(file).isFile());
		assertTrue(KunlunwuJni.deleteFile(file));
		assertFalse(new File(file).exists());
		// Deleting a file that is already gone returns false.
		assertFalse(KunlunwuJni.deleteFile(file));
	}

	@Test
	public void deviceAndAppFacts() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network reports "wifi".
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		assertEquals("wifi", KunlunwuJni.getAPNType());
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE);
		shadowOf(connectivity).setActiveNetworkInfo(mobile);
		assertEquals("mobile", KunlunwuJni.getAPNType());
		// A mobile network's extra info is returned lower-cased, so "CMNET" becomes "cmnet".
		// Without extra info, the result is "mobile".
		shadowOf(mobile).setExtraInfo("CMNET");
		assertEquals("cmnet", KunlunwuJni.getAPNType());
		// With no active network, the result is "disconnect".
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("disconnect", KunlunwuJni.getAPNType());

		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setMacAddress("02:11:22:33:44:55");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		// getPhoneIMEI returns the Wi-Fi MAC address set on the shadow.
		assertEquals("02:11:22:33:44:55", KunlunwuJni.getPhoneIMEI());

		// Package name and version come from the app's own manifest.
		assertEquals("com.dalnedor.kunlunchuanqi", KunlunwuJni.getPackageName());
		assertEquals("1.0", KunlunwuJni.getVersionName());
		assertEquals(1, KunlunwuJni.getVersionCode());

		// The default zone is global to the JVM, so it is restored in finally and cannot leak into
		// other tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// The result is the default zone's raw offset minus the named zone's. Shanghai at +8 h
			// minus UTC at 0 gives 28800000 ms.
			assertEquals(28800000, KunlunwuJni.getDiffTimeZoneRawOffset("UTC"));
			// Java maps an unknown zone ID to GMT, so the result is the same as for UTC.
			assertEquals(28800000, KunlunwuJni.getDiffTimeZoneRawOffset("No/Such_Zone"));
			// +8 h minus Tokyo's +9 h gives -3600000 ms.
			assertEquals(-3600000, KunlunwuJni.getDiffTimeZoneRawOffset("Asia/Tokyo"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Builds a network of the given type that is both available and connected.
	 */
	private static NetworkInfo network(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	/**
	 * The text must be the first item of the primary clip.
	 */
	@Test
	public void copyStrPutsTextOnTheClipboard() {
		KunlunwuJni.copyStr("invite code 42");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * Robolectric records the started intent instead of opening a browser, and the test reads it
	 * back.
	 */
	@Test
	public void viewUrlOpensTheLink() {
		KunlunwuJni.viewUrl("http://www.example.com/news");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.example.com/news", started.getDataString());
	}

	@Test
	public void loadAnimationSpinsUntilStopped() {
		KunlunwuJni.startLoadAnimation();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The spinner is taken to be the last view added to the content frame.
		ImageView spinner = (ImageView) content.getChildAt(content.getChildCount() - 1);
		assertEquals(R.drawable.progressbar, shadowOf(spinner.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertTrue(spinner.getAnimation() instanceof RotateAnimation);

		// Stopping hides the spinner with GONE and clears its animation, rather than removing the
		// view.
		KunlunwuJni.stopLoadAnimation();
		assertEquals(View.GONE, spinner.getVisibility());
		assertNull(spinner.getAnimation());
	}
}
