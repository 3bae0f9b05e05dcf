package libgame;

import android.util.Log;

import com.dalnedor.kunlunwujni.KunlunwuJni;
import com.norderia.alipay.AlipayHelper;
import com.norderia.alipay.AlipayHelperImpl;
import com.norderia.sinaweibohelper.SinaWeiboHelper;
import com.norderia.sinaweibohelper.SinaWeiboHelperImpl;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game (libgame), which is not rebuilt here: Robolectric shadows, named in
 * robolectric.properties, for every native method of the Java side. nativeInit answers true; the
 * getters answer system properties whose defaults point at this machine; each call into the game
 * is written to android.util.Log under the tag "libgame" as name(arguments).
 */
public final class NativeGame {

	public static final String TAG = "libgame";

	private static String setting(String name, String value) {
		return System.getProperty(name, value);
	}

	private static String server() {
		return setting("game.server", "http://127.0.0.1:8080");
	}

	private static void told(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i == 0 ? "" : ", ").append(args[i]);
		}
		Log.d(TAG, sb.append(')').toString());
	}

	@Implements(KunlunwuJni.class)
	public static class KunlunwuJniShadow {
		@Implementation
		protected static void native_initSinaSDK() {
			told("native_initSinaSDK");
		}

		@Implementation
		protected static void native_initWechatSDK() {
			told("native_initWechatSDK");
		}
	}

	@Implements(AlipayHelper.class)
	public static class AlipayHelperShadow {
		@Implementation
		protected static boolean nativeInit() {
			return true;
		}
	}

	@Implements(AlipayHelperImpl.class)
	public static class AlipayHelperImplShadow {
		@Implementation
		protected static void onPurchaseFinishedSucceeded(String subject) {
			told("onPurchaseFinishedSucceeded", subject);
		}

		@Implementation
		protected static String getRedisUrl() {
			return server() + "/status";
		}

		@Implementation
		protected static String getAlipayrConfigUrl() {
			return server() + "/config";
		}

		@Implementation
		protected static String getAlipayrConfigType() {
			return setting("alipay.config.type", "alipay");
		}

		@Implementation
		protected static String getUid() {
			return setting("game.uid", "10001");
		}

		@Implementation
		protected static String getGid() {
			return setting("game.gid", "1");
		}

		@Implementation
		protected static String getSid() {
			return setting("game.sid", "1");
		}

		@Implementation
		protected static String getCallbackUrl() {
			return server() + "/notify";
		}

		@Implementation
		protected static int getVersion() {
			return Integer.parseInt(setting("game.version", "1"));
		}
	}

	@Implements(SinaWeiboHelper.class)
	public static class SinaWeiboHelperShadow {
		@Implementation
		protected static boolean nativeInit() {
			return true;
		}
	}

	@Implements(SinaWeiboHelperImpl.class)
	public static class SinaWeiboHelperImplShadow {
		@Implementation
		protected static void loginCompleted(String uid) {
			told("loginCompleted", uid);
		}

		@Implementation
		protected static void loginFailed(String message) {
			told("loginFailed", message);
		}

		@Implementation
		protected static void getUserInfoCompleted(String uid, String name, String face) {
			told("getUserInfoCompleted", uid, name, face);
		}

		@Implementation
		protected static void getUserInfoFailed(String message) {
			told("getUserInfoFailed", message);
		}

		@Implementation
		protected static void getSocialCompleted(List<String> lstData, int nextCursor) {
			told("getSocialCompleted", lstData, nextCursor);
		}

		@Implementation
		protected static void getSocialFailed(String message) {
			told("getSocialFailed", message);
		}

		@Implementation
		protected static void publishCompleted() {
			told("publishCompleted");
		}

		@Implementation
		protected static void publishFailed(String message) {
			told("publishFailed", message);
		}

		@Implementation
		protected static void logoutCompleted() {
			told("logoutCompleted");
		}

		@Implementation
		protected static void logoutFailed(String message) {
			told("logoutFailed", message);
		}

		@Implementation
		protected static String getConsumerKey() {
			return setting("weibo.consumer.key", "1000000001");
		}

		@Implementation
		protected static String getRedirectUrl() {
			return setting("weibo.redirect.url", "http://127.0.0.1/weibo/callback");
		}
	}
}
