package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import weiboserver.Weibo;

/**
 * Stand-in for the Weibo SDK's sign-in, which is not rebuilt here: it asks the in-memory Weibo
 * (weiboserver.Weibo) for a token for the account that is signed in on the device. The in-memory
 * Weibo serves any app, so the app key, redirect url and scope are not checked.
 */
public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	/** onComplete with access_token, expires_in and uid; onCancel when no account is signed in. */
	public void anthorize(WeiboAuthListener listener) {
		Bundle values = Weibo.authorize();
		if (values == null) {
			listener.onCancel();
		} else {
			listener.onComplete(values);
		}
	}
}
