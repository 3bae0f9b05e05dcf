package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.nio.file.Files;
import java.nio.file.Paths;

import weiboserver.Weibo;

/** Stand-in for the Weibo SDK's statuses API (see WeiboAPI); the place is not kept. */
public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		request(listener, uid -> Weibo.post(uid, content, null, null));
	}

	/** Reads the local picture file; when it can't, the listener hears onIOException. */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		request(listener, uid -> Weibo.post(uid, content, null, Files.readAllBytes(Paths.get(file))));
	}

	public void uploadUrlText(String content, String url, String lat, String lon, RequestListener listener) {
		request(listener, uid -> Weibo.post(uid, content, url, null));
	}
}
