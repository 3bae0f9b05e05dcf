package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import weiboserver.Weibo;

/**
 * Stand-in for the Weibo SDK's API classes, which are not rebuilt here: each request goes with its
 * token to the in-memory Weibo (weiboserver.Weibo), and its answer or error to the listener.
 */
public abstract class WeiboAPI {

	protected final Oauth2AccessToken mAccessToken;

	protected WeiboAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	protected void request(RequestListener listener, Weibo.Answer answer) {
		Weibo.call(mAccessToken.getToken(), listener, answer);
	}
}
