/*
 * Message codes for payer callbacks; AlipayHelper's handler acts only on RQF_PAY.
 */
package com.alipay.android.sdk;

public final class AlixId {
	public final static int BASE_ID = 0;
	public final static int RQF_PAY = BASE_ID + 1;
	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;
}
