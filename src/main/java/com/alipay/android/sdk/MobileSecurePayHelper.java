/*
 * Decides whether a payment may go ahead by asking the PackageManager for the Alipay client's
 * package. That package being installed is the only check made. When it is missing, the user sees
 * a one-button hint dialog and the caller gets false.
 */
package com.alipay.android.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.norderia.alipay.R;

/**
 * Checks that the Alipay secure payment client is installed before a payment.
 */
public class MobileSecurePayHelper {

	private static final String PACKAGE_NAME = "com.alipay.android.app";

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/** True when the client is installed; otherwise tells the user so and returns false. */
	public boolean detectMobile_sp() {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// the catch below relies on that to detect absence.
			mContext.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// The positive button has a null listener, so it only closes the dialog.
			new AlertDialog.Builder(mContext)
					.setMessage(R.string.confirm_install_hint)
					.setPositiveButton(R.string.Ensure, null)
					.show();
			return false;
		}
	}
}
