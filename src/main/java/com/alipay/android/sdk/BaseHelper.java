/*
 * Shows a ProgressDialog through the static ProgressDialog.show call. The dialog stays up until
 * the code that called showProgress dismisses the instance it got back.
 */
package com.alipay.android.sdk;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseHelper {

	/** Shows a progress dialog and returns it, so the caller can dismiss it. */
	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
