package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import weiboserver.Weibo;

/** Stand-in for the Weibo SDK's account API (see WeiboAPI). */
public class AccountAPI extends WeiboAPI {

	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void getUid(RequestListener listener) {
		request(listener, uid -> "{\"uid\":" + uid + "}");
	}

	public void endSession(RequestListener listener) {
		request(listener, uid -> Weibo.endSession(mAccessToken.getToken(), uid));
	}
}
