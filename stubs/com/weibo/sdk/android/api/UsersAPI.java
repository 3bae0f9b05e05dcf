package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import weiboserver.Weibo;

/** Stand-in for the Weibo SDK's users API (see WeiboAPI). */
public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		request(listener, caller -> Weibo.show(uid));
	}
}
