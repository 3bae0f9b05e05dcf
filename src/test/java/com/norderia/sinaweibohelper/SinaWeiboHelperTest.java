/*
 * Drives SinaWeiboHelper as the native game does. The test builds accounts and follow relations on
 * the Weibo test server, signs a user in or out there, and checks the lines logged under libgame,
 * which record what the game was told. forget gives each start a fresh helper bound to the new
 * activity. The token that AccessTokenKeeper saves survives those restarts, which is how the tests
 * check that a kept login is reused.
 */
package com.norderia.sinaweibohelper;

import static com.dalnedor.kunlunchuanqi.KunlunwuActivityTest.forget;
import static com.dalnedor.kunlunchuanqi.KunlunwuActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalnedor.kunlunchuanqi.KunlunwuActivity;
import com.weibo.sdk.android.keep.AccessTokenKeeper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weiboserver.Weibo;

/** Weibo as the native game uses it, while KunlunwuActivity runs; each test has its own accounts. */
@RunWith(RobolectricTestRunner.class)
public class SinaWeiboHelperTest {

	private Activity activity;

	private void start() throws ReflectiveOperationException {
		// Clears the helper singleton so the activity started next gets a new helper. The saved
		// token is not touched.
		forget(SinaWeiboHelper.class, "ivgSinaWeiboHelper");
		activity = Robolectric.buildActivity(KunlunwuActivity.class).setup().get();
	}

	/**
	 * Account uid gets the name "n" + uid and the face "f" + uid, the values that user builds into
	 * its expected JSON.
	 */
	private static void account(long uid) {
		Weibo.addAccount(uid, "n" + uid, "f" + uid);
	}

	/**
	 * The JSON form in which getSocial reports one user. For 302, that is
	 * {"uid":"302","name":"n302","face":"f302"}.
	 */
	private static String user(long uid) {
		return "{\"uid\":\"" + uid + "\",\"name\":\"n" + uid + "\",\"face\":\"f" + uid + "\"}";
	}

	/** What the game has been told, less its start. */
	private static List<String> told() {
		// Drops the lines that begin with native_, which the activity's start produces.
		return logs("libgame").stream().filter(told -> !told.startsWith("native_")).collect(Collectors.toList());
	}

	private static String lastTold() {
		List<String> told = told();
		return told.get(told.size() - 1);
	}

	/**
	 * The signed-in user is static on the server and would otherwise carry into the next test.
	 */
	@After
	public void signOut() {
		Weibo.signIn(null);
	}

	@Test
	public void loginKeepsTheTokenAndUsesIt() throws Exception {
		account(101);
		Weibo.signIn(101L);
		start();
		SinaWeiboHelper.login();
		assertEquals(List.of("loginCompleted(101)"), told());
		// After login, the token is saved where readAccessToken finds it.
		assertTrue(AccessTokenKeeper.readAccessToken(activity).isSessionValid());

		// The kept token is enough: with nobody signed in, a new sign-in would be cancelled.
		Weibo.signIn(null);
		// The restart clears the helper, but the saved token stays.
		start();
		SinaWeiboHelper.login();
		assertEquals(List.of("loginCompleted(101)", "loginCompleted(101)"), told());

		// Once the saved token is cleared and nobody is signed in, the login is cancelled.
		AccessTokenKeeper.clear(activity);
		start();
		SinaWeiboHelper.login();
		assertEquals("loginFailed(login onCancel)", lastTold());
	}

	@Test
	public void userInfoAndCountsComeFromTheFollows() throws Exception {
		account(201);
		account(202);
		account(203);
		// 201 follows 202 and 203, and only 202 follows 201 back.
		Weibo.follow(201, 202);
		Weibo.follow(201, 203);
		Weibo.follow(202, 201);
		Weibo.signIn(201L);
		start();

		// Without a saved token, the first call only logs in and reports no user info.
		SinaWeiboHelper.getUserInfo();
		assertEquals(List.of("loginCompleted(201)"), told());
		SinaWeiboHelper.getUserInfo();
		assertEquals("getUserInfoCompleted(201, n201, f201)", lastTold());
		// 201 has one follower (202), two friends (202 and 203) and one mutual follower (202).
		assertEquals(1, SinaWeiboHelper.getFollowersCount());
		assertEquals(2, SinaWeiboHelper.getFriendsCount());
		assertEquals(1, SinaWeiboHelper.getBiFollowersCount());
	}

	@Test
	public void socialPagesThroughFriendsFollowersAndMutualOnes() throws Exception {
		for (long uid = 301; uid <= 305; uid++) {
			account(uid);
		}
		// 301 follows 302, 303 and 304. 302 and 305 follow 301, so 302 is the only mutual one.
		Weibo.follow(301, 302);
		Weibo.follow(301, 303);
		Weibo.follow(301, 304);
		Weibo.follow(302, 301);
		Weibo.follow(305, 301);
		Weibo.signIn(301L);
		start();
		SinaWeiboHelper.login();

		// The arguments are the page size, the start index and the list: 0 for friends, 1 for
		// followers, 2 for mutual. The second value the game is told is the next start index. Here
		// it is 2, after the users 302 and 303.
		SinaWeiboHelper.getSocial(2, 0, 0);
		assertEquals("getSocialCompleted([" + user(302) + ", " + user(303) + "], 2)", lastTold());
		// Starting at 2 leaves only 304. A next index of 0 marks the end of the list.
		SinaWeiboHelper.getSocial(2, 2, 0);
		assertEquals("getSocialCompleted([" + user(304) + "], 0)", lastTold());
		// 302 and 305 are the followers. A page of one gives 302, with 1 as the next index.
		SinaWeiboHelper.getSocial(1, 0, 1);
		assertEquals("getSocialCompleted([" + user(302) + "], 1)", lastTold());
		SinaWeiboHelper.getSocial(5, 0, 2);
		assertEquals("getSocialCompleted([" + user(302) + "], 0)", lastTold());
		int toldSoFar = told().size();
		// An unknown list type tells the game nothing at all.
		SinaWeiboHelper.getSocial(5, 0, 7);
		assertEquals(toldSoFar, told().size());
	}

	@Test
	public void publishPostsTextAndPictures() throws Exception {
		account(401);
		Weibo.signIn(401L);
		start();
		SinaWeiboHelper.login();
		// A picture of three bytes, so the uploaded size can be checked below.
		File picture = new File(activity.getCacheDir(), "picture.png");
		Files.write(picture.toPath(), new byte[] {1, 2, 3});

		// An empty picture path posts text only.
		SinaWeiboHelper.publish("text", "");
		SinaWeiboHelper.publish("local", picture.getPath());
		SinaWeiboHelper.publish("web", "http://img.example/picture.png");
		SinaWeiboHelper.publish("secure web", "https://img.example/picture.png");
		assertEquals(List.of("loginCompleted(401)", "publishCompleted()", "publishCompleted()", "publishCompleted()",
				"publishCompleted()"), told());
		List<JSONObject> posted = Weibo.statuses(401);
		assertEquals("text", posted.get(0).getString("text"));
		// A local path uploads the file's bytes, so pic_size is 3.
		assertEquals(3, posted.get(1).getInt("pic_size"));
		// An http or https address is posted as original_pic rather than uploaded.
		assertEquals("http://img.example/picture.png", posted.get(2).getString("original_pic"));
		assertEquals("https://img.example/picture.png", posted.get(3).getString("original_pic"));

		// A missing local file tells the game publishFailed and posts nothing, so the count stays
		// at 4.
		SinaWeiboHelper.publish("missing", new File(activity.getCacheDir(), "none.png").getPath());
		assertTrue(lastTold(), lastTold().startsWith("publishFailed("));
		assertEquals(4, Weibo.statuses(401).size());
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		account(501);
		Weibo.signIn(501L);
		start();
		// Logging out without a session tells the game nothing.
		SinaWeiboHelper.logout();
		assertEquals(List.of(), told());

		SinaWeiboHelper.login();
		SinaWeiboHelper.logout();
		assertEquals(List.of("loginCompleted(501)", "logoutCompleted()"), told());
		// Logout also drops the saved token.
		assertFalse(AccessTokenKeeper.readAccessToken(activity).isSessionValid());
		SinaWeiboHelper.getUserInfo();
		// After logout, getUserInfo starts a new login instead of returning info.
		assertEquals("loginCompleted(501)", lastTold());
	}
}
