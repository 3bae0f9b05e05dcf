/*
 * Wraps the Sina Weibo SDK behind static entry points that forward to one lazily created instance.
 * Each call checks the OAuth token, calls an SDK API and reports the outcome through the native
 * callbacks in SinaWeiboHelperImpl. init must run before sinaLogin, because login reports failure
 * while the WeiboAuth built by init is null. Login sets mUid, which the user-info, social and
 * publish requests then use. getInfo also caches the three counts that the count getters return.
 */
package com.norderia.sinaweibohelper;

import android.app.Activity;
import android.os.Bundle;

import com.norderia.JniUtilities;
import com.norderia.Log;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboHelper 
{

	private final static String TAG = "SinaWeiboHelper";

	
	/** 存放请求返回token的类 */
	private Oauth2AccessToken mAccessToken;
	/** 微博授权认证类*/
	private WeiboAuth mWeiboAuth;
	
	/** 当前游戏activity*/
	private Activity mActivity;
	
	/** 请求参数 */
	private long mUid = 0;
	/**
	 * These three counts are written only by getInfo's response handler, so they read 0 until a
	 * user-info response carries them, and they keep their last value if a later response omits a
	 * field.
	 */
	private int mFriendsCount = 0;
	private int mFollowersCount = 0;
	private int mBiFollowersCount = 0;
	/**
	 * These are the type codes for social: 0 friends, 1 followers, 2 bilateral. Any other value
	 * sends no request, so no native callback fires.
	 */
	private final int FRIENDS = 0;
	private final int FOLLOWERS = 1;
	private final int BILATERAL = 2;
	
	/**
	 * @brief 新浪接受新的微博的scope权限
	 */
	public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,"
			+ "statuses_to_me_read,follow_app_official_microblog,"
			+ "invitation_write";

	/** 单例*/
	private static SinaWeiboHelper ivgSinaWeiboHelper = null;
	/**
	 * The activity is captured once, when the singleton is first created. If JniUtilities returns
	 * null at that moment, init and sinaLogin keep bailing out for the life of this instance.
	 */
	SinaWeiboHelper()
	{
		mActivity = JniUtilities.getActivity();
		mAccessToken = null;
		mFriendsCount = 0;
		mFollowersCount = 0;
		mBiFollowersCount = 0;
		mUid = 0;
	}
	/**
	 * The instance is created on the first call, and that same instance is returned on every later
	 * call.
	 */
	public static SinaWeiboHelper sharedSinaWeiboHelper()
	{
		if (null == ivgSinaWeiboHelper)
		{
			ivgSinaWeiboHelper = new SinaWeiboHelper();
		}

		return ivgSinaWeiboHelper;
	}

	/**
	 * @brief 初始化SinaWeiboHelper，用于微博登录
	 */
	public void init()
	{
		// Without an activity, mWeiboAuth stays null, so a later sinaLogin reports loginFailed
		// instead of authorizing.
		if (mActivity == null) 
		{
			return;
		}
		// This restores a token that an earlier login persisted with keepAccessToken. While that
		// token stays valid, sinaLogin skips the authorization step and only fetches the uid.
		mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);
		mWeiboAuth = new WeiboAuth(
				mActivity, 
				SinaWeiboHelperImpl.getConsumerKey(), 
				SinaWeiboHelperImpl.getRedirectUrl(),
				SCOPE);
	}
	
	public void sinaLogin()
	{
		Log.d(TAG, "begin sinaLogin");
		if (mWeiboAuth == null || mActivity == null)
		{
			SinaWeiboHelperImpl.loginFailed("weibo || activtiy is null");
			return;
		}
		
		// The work is posted with runOnUiThread. When the caller is already on the UI thread, the
		// runnable runs at once.
		Runnable runnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				// With a valid stored token, the uid comes from getCurUid, and login completes
				// through that request's callback instead of a new authorization.
				boolean isValid = mAccessToken != null && mAccessToken.isSessionValid();
				if (isValid)
				{
					Log.d(TAG, "token未过期");
					getCurUid();
				}
				else
				{
					Log.d(TAG, "token已经过期");
					WeiboAuthListener listener = new WeiboAuthListener() 
					{
						@Override
						public void onComplete(Bundle values) 
						{
							Log.d(TAG, "values = " + values.keySet().toString());
		                    String token = values.getString("access_token");
		                    String expires_in = values.getString("expires_in");
		                    // A missing or non-numeric uid makes Long.valueOf throw, and nothing
		                    // in this handler catches it.
		                    mUid = Long.valueOf(values.getString("uid"));

		                    Log.d(TAG, "loginonComplete onComplete token received");
		                    Log.d(TAG, "loginonComplete onComplete expires_in = " + expires_in);
		                    Log.d(TAG, "loginonComplete onComplete mUid = " + mUid);
		                    
		                    //分析返回值token
		                    mAccessToken = new Oauth2AccessToken(token, expires_in);
		                    // The new token is persisted only when it is valid. The native side
		                    // hears loginCompleted before the token is saved.
		                    if (mAccessToken.isSessionValid())
		                    {
		                    	SinaWeiboHelperImpl.loginCompleted(String.valueOf(mUid));
		                    	AccessTokenKeeper.keepAccessToken(mActivity, mAccessToken);
		                    }
		                    else
		                    {
		                    	SinaWeiboHelperImpl.loginFailed("accesstoken session is invalid");
		                    }
						}
						
						@Override
						public void onCancel()
						{
							SinaWeiboHelperImpl.loginFailed("login onCancel");
						}
						
						@Override
						public void onWeiboException(WeiboException e) 
						{
							SinaWeiboHelperImpl.loginFailed(e.getMessage());
						}
					};
					// anthorize is the SDK method's own spelling. The outcome arrives in one of
					// the three callbacks above.
					mWeiboAuth.anthorize(listener);
				}
			}
		};
		mActivity.runOnUiThread(runnable);
	}
	/**
	 * @brief 获取用户id，昵称，头像
	 */
	public void getInfo()
	{
		Log.d(TAG, "begin getInfo(" + mUid + ")");
		// With no valid token, this starts a login and drops the request. The caller has to call
		// getInfo again after loginCompleted.
		if ( mAccessToken == null || !mAccessToken.isSessionValid())
		{
			Log.d(TAG, "accesstoken is invalid");
			sinaLogin();
			return;
		}
		RequestListener listener = new RequestListener()
		{
			@Override
			public void onIOException(IOException e) 
			{
				SinaWeiboHelperImpl.getUserInfoFailed(e.getMessage());
			}
			@Override
			public void onError(com.weibo.sdk.android.WeiboException e) 
			{
				SinaWeiboHelperImpl.getUserInfoFailed(e.getMessage());
			}
			
			@Override
			public void onComplete(String response) 
			{
				try 
				{
					JSONObject obj = new JSONObject(response);
					String uid = "";
					String name = "";
					String face = "";
					// Each field is optional. An absent or JSON-null string field is passed on as
					// an empty string.
					if (!obj.isNull("id"))
					{
						uid = obj.getString("id");
					}
					if (!obj.isNull("screen_name"))
					{
						name = obj.getString("screen_name");
					}
					if (!obj.isNull("profile_image_url"))
					{
						face = obj.getString("profile_image_url");
					}
					// Caching the counts here lets followersCount, friendsCount and
					// biFollowersCount answer synchronously, without a request.
					if (!obj.isNull("followers_count"))
					{
						mFollowersCount = obj.getInt("followers_count");
					}
					if (!obj.isNull("friends_count"))
					{
						mFriendsCount = obj.getInt("friends_count");
					}
					if (!obj.isNull("bi_followers_count"))
					{
						mBiFollowersCount = obj.getInt("bi_followers_count");
					}
					Log.d(TAG, "getInfo uid = " + uid);
					Log.d(TAG, "getInfo name = " + name);
					Log.d(TAG, "getInfo face = " + face);
					Log.d(TAG, "getInfo mBilateralCount = " + mBiFollowersCount + "\n");
					SinaWeiboHelperImpl.getUserInfoCompleted(uid, name, face);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					SinaWeiboHelperImpl.getUserInfoFailed(e.getMessage());
				}
			}
		};
		// mUid is 0 until a login or getCurUid sets it, even when a stored token passed the check
		// above.
		UsersAPI usersAPI = new UsersAPI(mAccessToken);
		usersAPI.show(mUid, listener);
	}
	

	/**
	 * @brief 获取粉丝数量
	 */
	public int followersCount()
	{
		Log.d(TAG, "begin followersCount");
		return mFollowersCount;
	}
	
	/**
	 * @brief 获取好友数量
	 */
	public int friendsCount()
	{
		Log.d(TAG, "begin friendsCount");
		return mFriendsCount;
	}
	
	/**
	 * @brief 获取互粉数量
	 */
	public int biFollowersCount()
	{
		Log.d(TAG, "begin biFollowersCount");
		return mBiFollowersCount;
	}
	
	/**
	 * @brief 获取好友或者粉丝信息(昵称，id，头像)
	 * 	@param count 每页返回的微博消息条数
	 * 	@param cursor 分页查询的，若为0则返回第一页数据，若不为0，
	 *  则根据返回的next_cursor，页查询下一页信息
	 *  @param type, 0为好友，1为粉丝，2为互粉
	 */
	public void social(final int count, int cursor, final int type)
	{
		Log.d(TAG, "begin getSocial("+ mUid + "," + count + "," + cursor + "," + type + ")");
		// This uses the same guard as getInfo: an invalid token triggers a login, and this page
		// request is discarded.
		if ( mAccessToken == null || !mAccessToken.isSessionValid())
		{
			Log.d(TAG, "accesstoken is invalid");
			sinaLogin();
			return;
		}
		RequestListener listener = new RequestListener()
		{
			@Override
			public void onIOException(IOException e) 
			{
				SinaWeiboHelperImpl.getSocialFailed(e.getMessage());
			}
			@Override
			public void onError(com.weibo.sdk.android.WeiboException e) 
			{
				SinaWeiboHelperImpl.getSocialFailed(e.getMessage());
			}
			
			@Override
			public void onComplete(String response) 
			{
				try 
				{
					JSONObject obj = new JSONObject(response);
					int nextCursor = 0;
			    	// Bilateral responses are not read for next_cursor, so nextCursor stays 0 for
			    	// type 2. For types 0 and 1, a missing next_cursor throws and is reported
			    	// through getSocialFailed.
			    	if (type != BILATERAL)
			    	{
			    		nextCursor = obj.getInt("next_cursor");
			    	}
			    	// A missing users array throws JSONException, which ends up in
			    	// getSocialFailed.
			    	JSONArray arr = obj.getJSONArray("users");
			    	List<String> lstData = new ArrayList<String>();
			    	int len = arr.length();
			    	for (int i = 0; i < len; ++i)
			    	{
			    		JSONObject temp = arr.getJSONObject(i);
			    		String uid = "";
			    		String name = "";
			    		String face = "";
			    		// The user id is taken from idstr, not id. A user lacking a field gets an
			    		// empty string for it.
			    		if (!temp.isNull("idstr"))
						{
			    			uid = temp.getString("idstr");
						}
						if (!temp.isNull("screen_name"))
						{
							name = temp.getString("screen_name");
						}
						if (!temp.isNull("profile_image_url"))
						{
							face = temp.getString("profile_image_url");
						}
						
						Log.d(TAG, "getSocial uid = " + uid);
	                    Log.d(TAG, "getSocial name = " + name);
	                    Log.d(TAG, "getSocial face = " + face + "\n");
	                    
	                    JSONObject user = new JSONObject();
	                    user.put("uid", uid);
	                    user.put("name", name);
	                    user.put("face", face);
	                    lstData.add(user.toString());
			    	}
			    	SinaWeiboHelperImpl.getSocialCompleted(lstData, nextCursor);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					SinaWeiboHelperImpl.getSocialFailed(e.getMessage());
				}
			}
		};
		FriendshipsAPI friendshipsAPI = new FriendshipsAPI(mAccessToken);
		// The cursor is forwarded unchanged. Passing 0 asks for the first page, and passing the
		// nextCursor from the previous callback asks for the following page.
		switch (type) {
		case FRIENDS:
			friendshipsAPI.friends(mUid, count, cursor, true, listener);
			break;
		case FOLLOWERS:
			friendshipsAPI.followers(mUid, count, cursor, true, listener);
			break;
		case BILATERAL:
			friendshipsAPI.bilateral(mUid, count, cursor, listener);
			break;
		// An unknown type sends no request, so neither getSocialCompleted nor getSocialFailed is
		// ever called.
		default:
			break;
		}
	}
	
	/**
	 * @brief 发布微博
	 * @param content 发布的微博内容
	 * @param file 发布的微博图片路径，可以是网络路径，也可以是本地路径 
	 */
	public void sinaPublish(String content, String file)
	{
		Log.d(TAG, "begin publish content = " + content + " ,file = " + file);
		if ( mAccessToken == null || !mAccessToken.isSessionValid())
		{
			Log.d(TAG, "accesstoken is invalid");
			sinaLogin();
			return;
		}
		RequestListener listener = new RequestListener()
		{
			@Override
			public void onIOException( IOException e)
			{
				Log.d(TAG, "sinaPublish e = " + e.getMessage());
				SinaWeiboHelperImpl.publishFailed(e.getMessage());
			}
			
			@Override
			public void onError( com.weibo.sdk.android.WeiboException e ) 
			{
				Log.d(TAG, "sinaPublish e = " + e.getMessage());
				SinaWeiboHelperImpl.publishFailed(e.getMessage());
			}
			
			@Override
		public void onComplete(String response ) 
			{
				Log.d(TAG, "sinaPublish onComplete response = " + response);
				SinaWeiboHelperImpl.publishCompleted();
			}
		};
		final StatusesAPI statusesAPI = new StatusesAPI(mAccessToken);
		// An empty path posts text only. file must not be null, because a null value reaches
		// file.contains below.
		if ("".equals(file))
		{
			statusesAPI.update(content, "0.0", "0.0", listener);			
		}
		else
		{
			boolean isNetBm = file.contains("http://") || file.contains("https://");
			if (isNetBm)
			{	
				statusesAPI.uploadUrlText(content, file, "0.0", "0.0", listener);
			}
			else
			{
				statusesAPI.upload(content, file, "0.0", "0.0", listener);
			}
		}
	}
	
	/**
	 * @brief 注销当前登录用户
	 */
	public void sinaLogout()
	{
		Log.d(TAG, "begin sinaLogout");
		// Logout runs only while the token is valid. Otherwise the method just logs, and no native
		// callback fires.
		boolean isValid = mAccessToken != null && mAccessToken.isSessionValid();
		if (isValid)
		{	
			Log.d(TAG, "token未过期");
			RequestListener listener = new RequestListener()
			{
	
				@Override
				public void onComplete(String response) 
				{
					// The stored and in-memory tokens are cleared only after the server confirms
					// the end of the session. On failure both are kept.
					AccessTokenKeeper.clear(mActivity);
					mAccessToken = null;
					SinaWeiboHelperImpl.logoutCompleted();
				}
	
				@Override
				public void onIOException(IOException e) 
				{
					SinaWeiboHelperImpl.logoutFailed(e.getMessage());
				}
	
				@Override
				public void onError(com.weibo.sdk.android.WeiboException e) 
				{
					SinaWeiboHelperImpl.logoutFailed(e.getMessage());
				}
			};
			
	        AccountAPI accountAPI = new AccountAPI(mAccessToken);
	        accountAPI.endSession(listener);
		}
		else
		{
			Log.d(TAG, "token已经过期");
		}
	}


	/**
	 * @brief 获取登录微博的用户id
	 */
	private void getCurUid()
	{
    	Log.d(TAG, "begin getCurUid");
    	
		// If the token was invalidated between sinaLogin's check and this call, this starts a
		// fresh login.
		if ( mAccessToken == null || !mAccessToken.isSessionValid())
		{
			Log.d(TAG, "accesstoken is invalid");
			sinaLogin();
			return;
		}
		RequestListener listener = new RequestListener()
		{
			@Override
			public void onIOException(IOException e) 
			{
				SinaWeiboHelperImpl.loginFailed(e.getMessage());
			}
			
			@Override
			public void onError(com.weibo.sdk.android.WeiboException e) 
			{
				SinaWeiboHelperImpl.loginFailed(e.getMessage());
			}
			
			@Override
		public void onComplete(String response) 
			{
				try 
				{
					JSONObject jsonObj= new JSONObject(response);
					// A response without uid throws and is reported as loginFailed. A non-numeric
					// uid makes Long.valueOf throw, which this catch does not handle.
					String uid = jsonObj.getString("uid");
					mUid = Long.valueOf(uid);
					SinaWeiboHelperImpl.loginCompleted(uid);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					SinaWeiboHelperImpl.loginFailed(e.getMessage());
				}
			}
		};
		
        AccountAPI accountAPI = new AccountAPI(mAccessToken);
        accountAPI.getUid(listener);
	}
	
	/**
	 * These static wrappers reach the singleton and create it on first use. Its constructor reads
	 * the activity from JniUtilities at that point.
	 */
	public static void login()
	{
		SinaWeiboHelper.sharedSinaWeiboHelper().sinaLogin();
	}
	
	public static void getUserInfo()
	{
		SinaWeiboHelper.sharedSinaWeiboHelper().getInfo();
	}

	
    public static void getSocial(int count, int cursor, int type)
    {
    	SinaWeiboHelper.sharedSinaWeiboHelper().social(count, cursor, type);
    }
    
    public static void publish(String content, String file)
    {
    	SinaWeiboHelper.sharedSinaWeiboHelper().sinaPublish(content, file);
    }
    
    public static void logout()
    {
    	SinaWeiboHelper.sharedSinaWeiboHelper().sinaLogout();
    }
    
    /**
     * The three count getters return the values cached by the most recent getInfo response, or 0
     * before one arrives.
     */
    public static int getFollowersCount()
    {
    	return SinaWeiboHelper.sharedSinaWeiboHelper().followersCount();
    }

    public static int getFriendsCount()
    {
    	return SinaWeiboHelper.sharedSinaWeiboHelper().friendsCount();
    }
    
    public static int getBiFollowersCount()
    {
    	return SinaWeiboHelper.sharedSinaWeiboHelper().biFollowersCount();
    }
    /**
     * The static block runs when the class is initialized. If nativeInit returns false, the
     * RuntimeException makes class initialization fail, and every use of the class fails after
     * that.
     */
    private native static boolean nativeInit();
	static 
    {
    	if (!nativeInit()) 
    	{
            throw new RuntimeException("SinaWeiboHelper");
    	}
	}
}
