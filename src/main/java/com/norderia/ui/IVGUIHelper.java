/*
 * Lazily creates one shared instance that holds a single Activity reference. initWebViewHelper
 * sets the reference, and onDestroy clears it so a finished activity is no longer referenced.
 */
package com.norderia.ui;

import android.app.Activity;

/**
 * Holds the game's activity for the UI helpers while it lives.
 */
public class IVGUIHelper {

	private static IVGUIHelper ivgUIHelper = null;
	private Activity activity = null;

	public static IVGUIHelper sharedIVGUIHelper() {
		if (ivgUIHelper == null) {
			ivgUIHelper = new IVGUIHelper();
		}
		return ivgUIHelper;
	}

	public void initWebViewHelper(Activity act) {
		activity = act;
	}

	public void onDestroy() {
		activity = null;
	}
}
