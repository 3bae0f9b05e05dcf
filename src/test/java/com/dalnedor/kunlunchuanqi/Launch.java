/*
 * Starts KunlunwuActivity and walks it through its whole lifecycle, then tears it down. Nothing is
 * asserted: a run only shows, on standard output, that no step throws, along with the log lines
 * each step produced.
 */
package com.dalnedor.kunlunchuanqi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs KunlunwuActivity under Robolectric, with the native game's stand-in, through
 * create, start, resume, pause, stop and destroy, printing the log lines of what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		// Robolectric then echoes every captured log line to standard output, so the run prints
		// what the activity logged.
		ShadowLog.stream = System.out;
		System.out.println("KunlunwuActivity starting");
		ActivityController<KunlunwuActivity> controller = Robolectric.buildActivity(KunlunwuActivity.class);
		// The steps are called one by one rather than through setup, and destroy is included
		// below, unlike the other tests.
		controller.create().start().resume().visible();
		System.out.println("KunlunwuActivity running, stopping");
		controller.pause().stop().destroy();
		System.out.println("KunlunwuActivity stopped");
	}
}
