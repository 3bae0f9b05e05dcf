package weiboserver;

import android.os.Bundle;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Weibo itself, the service behind the Weibo SDK stand-in, which is not rebuilt here:
 * one small in-memory Weibo of accounts, follows, posted statuses and issued tokens, for the whole
 * process. A test or a try adds accounts and follows and says which account is signed in on the
 * device; answers are JSON with Weibo's field names.
 */
public final class Weibo {

	/** One request's answer for the account that its token belongs to. */
	public interface Answer {
		String answer(long uid) throws Exception;
	}

	public static final long TOKEN_SECONDS = 24 * 3600;

	private static final Map<Long, String[]> accounts = new LinkedHashMap<Long, String[]>();
	private static final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();
	private static final List<JSONObject> statuses = new ArrayList<JSONObject>();
	private static final Map<String, long[]> tokens = new HashMap<String, long[]>();
	private static Long signedIn = null;

	public static synchronized void addAccount(long uid, String name, String face) {
		accounts.put(uid, new String[] {name, face});
	}

	public static synchronized void follow(long uid, long whom) {
		following(uid).add(whom);
	}

	/** The account signed in on the device, or null for none. */
	public static synchronized void signIn(Long uid) {
		signedIn = uid;
	}

	public static synchronized List<JSONObject> statuses(long uid) {
		List<JSONObject> posted = new ArrayList<JSONObject>();
		for (JSONObject status : statuses) {
			if (status.optLong("uid") == uid) {
				posted.add(status);
			}
		}
		return posted;
	}

	/** A new token (access_token, expires_in, uid) for the signed-in account; null when none is. */
	public static synchronized Bundle authorize() {
		if (signedIn == null) {
			return null;
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, new long[] {signedIn, System.currentTimeMillis() + TOKEN_SECONDS * 1000});
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(TOKEN_SECONDS));
		values.putString("uid", String.valueOf(signedIn));
		return values;
	}

	/** Answers a request; an unknown, ended or expired token gets onError. */
	public static synchronized void call(String token, RequestListener listener, Answer answer) {
		long[] issued = tokens.get(token);
		String response;
		try {
			if (issued == null || issued[1] <= System.currentTimeMillis()) {
				throw new WeiboException("invalid_access_token");
			}
			response = answer.answer(issued[0]);
		} catch (IOException e) {
			listener.onIOException(e);
			return;
		} catch (WeiboException e) {
			listener.onError(e);
			return;
		} catch (Exception e) {
			listener.onError(new WeiboException(e.toString()));
			return;
		}
		listener.onComplete(response);
	}

	public static synchronized String show(long uid) throws WeiboException, JSONException {
		return user(uid).toString();
	}

	/** The accounts uid follows, from cursor on; next_cursor is 0 after the last. */
	public static synchronized String friends(long uid, int count, int cursor) throws WeiboException, JSONException {
		account(uid);
		return page(new ArrayList<Long>(following(uid)), cursor, count);
	}

	public static synchronized String followers(long uid, int count, int cursor) throws WeiboException, JSONException {
		account(uid);
		return page(followersOf(uid), cursor, count);
	}

	/** The accounts that uid and that follow each other, page 1 first. */
	public static synchronized String bilateral(long uid, int count, int page) throws WeiboException, JSONException {
		account(uid);
		return page(mutual(uid), (Math.max(page, 1) - 1) * count, count);
	}

	public static synchronized String post(long uid, String text, String picUrl, byte[] picture) throws JSONException {
		JSONObject status = new JSONObject().put("id", statuses.size() + 1).put("uid", uid).put("text", text);
		if (picUrl != null) {
			status.put("original_pic", picUrl);
		}
		if (picture != null) {
			status.put("pic_size", picture.length);
		}
		statuses.add(status);
		return status.toString();
	}

	public static synchronized String endSession(String token, long uid) throws WeiboException, JSONException {
		tokens.remove(token);
		return user(uid).toString();
	}

	private static String[] account(long uid) throws WeiboException {
		String[] account = accounts.get(uid);
		if (account == null) {
			throw new WeiboException("User does not exist: " + uid);
		}
		return account;
	}

	private static Set<Long> following(long uid) {
		Set<Long> whom = follows.get(uid);
		if (whom == null) {
			whom = new LinkedHashSet<Long>();
			follows.put(uid, whom);
		}
		return whom;
	}

	private static List<Long> followersOf(long uid) {
		List<Long> followers = new ArrayList<Long>();
		for (long other : accounts.keySet()) {
			if (following(other).contains(uid)) {
				followers.add(other);
			}
		}
		return followers;
	}

	private static List<Long> mutual(long uid) {
		List<Long> mutual = new ArrayList<Long>();
		for (long whom : following(uid)) {
			if (following(whom).contains(uid)) {
				mutual.add(whom);
			}
		}
		return mutual;
	}

	private static JSONObject user(long uid) throws WeiboException, JSONException {
		String[] account = account(uid);
		return new JSONObject().put("id", uid).put("idstr", String.valueOf(uid))
				.put("screen_name", account[0]).put("profile_image_url", account[1])
				.put("followers_count", followersOf(uid).size())
				.put("friends_count", following(uid).size())
				.put("bi_followers_count", mutual(uid).size());
	}

	private static String page(List<Long> uids, int from, int count) throws WeiboException, JSONException {
		JSONArray users = new JSONArray();
		int end = Math.min(uids.size(), from + count);
		for (int i = from; i < end; i++) {
			users.put(user(uids.get(i)));
		}
		return new JSONObject().put("users", users).put("next_cursor", end < uids.size() ? end : 0).toString();
	}
}
