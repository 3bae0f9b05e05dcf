/*
 * Native bridge for payments: AlipayHelper reads ids, callback URL, config type and version here,
 * and onPurchaseFinishedSucceeded returns a confirmed purchase's subject.
 */
package com.norderia.alipay;

public final class AlipayHelperImpl {

	public final static native void onPurchaseFinishedSucceeded(String subject);

	public final static native String getRedisUrl();

	public final static native String getAlipayrConfigUrl();

	public final static native String getAlipayrConfigType();

	public final static native String getUid();

	public final static native String getGid();

	public final static native String getSid();

	public final static native String getCallbackUrl();

	public final static native int getVersion();

}
