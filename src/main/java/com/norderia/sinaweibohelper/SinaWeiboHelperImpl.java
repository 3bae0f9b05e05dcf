/*
 * Native bridge for SinaWeiboHelper. Each request's outcome goes to native code through a paired
 * Completed or Failed method, and init reads the consumer key and redirect URL from here to build
 * WeiboAuth.
 */
package com.norderia.sinaweibohelper;

import java.util.List;

public class SinaWeiboHelperImpl 
{
	
	public static native void loginCompleted(String uid);
	
	public static native void loginFailed(String message);
	
	public static native void getUserInfoCompleted(String uid, String name, String face);
	
	public static native void getUserInfoFailed(String message);
	
	public static native void getSocialCompleted(List<String> lstData, int nextCursor);
	
	public static native void getSocialFailed(String message);
	
	public static native void publishCompleted();	
	
	public static native void publishFailed(String message);

	public static native void logoutCompleted();	
	
	public static native void logoutFailed(String message);
	
	public static native String getConsumerKey();
	
	public static native String getRedirectUrl();
}
