package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import weiboserver.Weibo;

/** Stand-in for the Weibo SDK's friendships API (see WeiboAPI). */
public class FriendshipsAPI extends WeiboAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		request(listener, caller -> Weibo.friends(uid, count, cursor));
	}

	public void followers(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		request(listener, caller -> Weibo.followers(uid, count, cursor));
	}

	public void bilateral(long uid, int count, int page, RequestListener listener) {
		request(listener, caller -> Weibo.bilateral(uid, count, page));
	}
}
