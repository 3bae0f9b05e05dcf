/*
 * Runs KunlunwuActivity under Robolectric and checks what its start and stop set up: the screen
 * stays on, the channel id, the Flurry session, and a Weibo login that reaches the game. Its
 * static helpers are shared with the other tests. logs reads captured log lines by tag, idleUntil
 * waits for work that posts back to the main looper, and forget clears a static singleton between
 * tests.
 */
package com.dalnedor.kunlunchuanqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import com.dalnedor.kunlunwujni.KunlunwuJni;
import com.norderia.sinaweibohelper.SinaWeiboHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import weiboserver.Weibo;

@RunWith(RobolectricTestRunner.class)
public class KunlunwuActivityTest {

	/**
	 * Returns only the message text of lines captured for the tag, in the order they were logged.
	 */
	public static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/** Runs the main looper until done holds, for background work that posts back to it. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Gives up silently after 20000 ms. The caller's next assertion then fails rather than
		// hanging.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			// Runs the messages already queued on the paused main looper, which includes results
			// that background threads posted back.
			shadowOf(Looper.getMainLooper()).idle();
			// The pause lets background threads make progress between idles.
			Thread.sleep(20);
		}
	}

	/** Drops a singleton, so that it takes this test's activity: statics outlive each test. */
	public static void forget(Class<?> type, String field) throws ReflectiveOperationException {
		// getDeclaredField finds private fields too. setAccessible is needed before writing one.
		Field singleton = type.getDeclaredField(field);
		singleton.setAccessible(true);
		// The object argument null addresses a static field, which is set back to null.
		singleton.set(null, null);
	}

	/**
	 * With nobody signed in to Weibo, the login that the activity offers is cancelled, and the
	 * game is told so.
	 */
	@Test
	public void startsTheGameAndItsServices() throws ReflectiveOperationException {
		forget(SinaWeiboHelper.class, "ivgSinaWeiboHelper");
		Weibo.signIn(null);
		// setup drives the activity through create, start, resume and visible.
		ActivityController<KunlunwuActivity> controller = Robolectric.buildActivity(KunlunwuActivity.class).setup();
		KunlunwuActivity activity = controller.get();

		// Checks a single bit of the window's layout flags.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals("ivg", KunlunwuJni.getChannelId());
		// The session is opened with the same key that the stop check below expects to be closed.
		assertTrue(logs("FlurryAgent").contains("onStartSession FLURRY_KEY_CHUANQI"));

		SinaWeiboHelper.login();
		List<String> told = logs("libgame");
		// The full list is the assertion's message, so a failure shows everything the game was
		// told.
		assertTrue(told.toString(), told.contains("loginFailed(login onCancel)"));

		// By the time the activity has stopped, the Flurry session has been ended with the same
		// key.
		controller.pause().stop();
		assertTrue(logs("FlurryAgent").contains("onEndSession FLURRY_KEY_CHUANQI"));
	}
}
