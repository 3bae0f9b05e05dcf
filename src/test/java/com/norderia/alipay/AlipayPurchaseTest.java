/*
 * Makes purchases through AlipayHelper.purchase with a running KunlunwuActivity. Each test
 * supplies a local PaymentServer, whose JSON config carries the merchant keys. It also decides
 * whether the Alipay client is installed, and uses MobileSecurePayer.payWith to decide whether and
 * with which key the payer signs results. Each purchase waits for the dialog that ends it and
 * compares that dialog's message with the game's string resources.
 */
package com.norderia.alipay;

import static com.dalnedor.kunlunchuanqi.KunlunwuActivityTest.forget;
import static com.dalnedor.kunlunchuanqi.KunlunwuActivityTest.idleUntil;
import static com.dalnedor.kunlunchuanqi.KunlunwuActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;

import com.alipay.android.sdk.MobileSecurePayer;
import com.dalnedor.kunlunchuanqi.KunlunwuActivity;
import com.norderia.network.INetworkListener;
import com.norderia.network.Network;

import gameserver.PaymentServer;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** A purchase as the native game makes it, while KunlunwuActivity runs. */
@RunWith(RobolectricTestRunner.class)
public class AlipayPurchaseTest {

	/**
	 * MERCHANT signs orders, and ALIPAY signs pay results, with its public key in the config.
	 * OTHER is unknown to the config, so results it signs fail the check. The pairs are generated
	 * once and shared by every test.
	 */
	private static final KeyPair MERCHANT = keyPair(), ALIPAY = keyPair(), OTHER = keyPair();

	private PaymentServer server;
	private KunlunwuActivity activity;

	private static KeyPair keyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String base64(java.security.Key key) {
		return Base64.getEncoder().encodeToString(key.getEncoded());
	}

	/** Starts the payment server with this config and the game on a phone with or without Alipay. */
	private void start(String partner, boolean alipayInstalled, KeyPair payingWith) throws Exception {
		// The config's RSAPrivate and RSAAlipayPublic are Base64 of the encoded keys, the formats
		// that Rsa expects: PKCS#8 and X.509.
		String config = new JSONObject().put("Partner", partner).put("Seller", "seller@example.com")
				.put("RSAPrivate", base64(MERCHANT.getPrivate()))
				.put("RSAAlipayPublic", base64(ALIPAY.getPublic())).toString();
		server = new PaymentServer(0, config);
		// Set for the game to find this server. It is cleared in stop.
		System.setProperty("game.server", server.url());
		if (alipayInstalled) {
			PackageInfo alipay = new PackageInfo();
			// The same package name that MobileSecurePayHelper looks up, so detectMobile_sp
			// returns true.
			alipay.packageName = "com.alipay.android.app";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
		}
		// null leaves the payer answering unpaid.
		MobileSecurePayer.payWith(payingWith == null ? null : base64(payingWith.getPrivate()));
		// Clears the helper singleton so that it is created again for the activity started next.
		forget(AlipayHelper.class, "alipayHelper");
		activity = Robolectric.buildActivity(KunlunwuActivity.class).setup().get();
	}

	/**
	 * The payer's key and the property are static and would carry over to the next test, so they
	 * are reset here.
	 */
	@After
	public void stop() {
		MobileSecurePayer.payWith(null);
		System.clearProperty("game.server");
		server.stop();
	}

	/** Buys as the game does and answers the message of the dialog that ends the purchase. */
	private String purchase() throws Exception {
		AlipayHelper.purchase("gold100", "Gold", "100 gold", "6.00");
		// The purchase runs on other threads and posts back to the main looper, so the test waits
		// until an ending dialog is showing.
		idleUntil(() -> endDialog() != null);
		return String.valueOf(shadowOf(endDialog()).getMessage());
	}

	private static AlertDialog endDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is a subclass of AlertDialog, so a progress dialog would otherwise end
		// the wait early. A dialog that has been dismissed is skipped as well.
		return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : dialog;
	}

	@Test
	public void paidPurchaseTellsTheGame() throws Exception {
		// Paid with ALIPAY's key, the result verifies under the config's public key.
		start("2088000000000001", true, ALIPAY);

		assertEquals(activity.getString(R.string.purchase_succeed), purchase());
		assertTrue(logs("libgame").contains("onPurchaseFinishedSucceeded(Gold)"));

		// The payer logs "pay " followed by the order it was handed, and the prefix is cut off
		// here.
		String info = logs("MobileSecurePayer").get(0).substring("pay ".length());
		assertTrue(info, info.contains("&subject=\"Gold\"&body=\"100 gold\"&total_fee=\"6.00\"&"));
		int iSign = info.indexOf("&sign=\"");
		// 7 is the length of &sign=". The signature in the order is URL-encoded, so it is decoded
		// before the Base64 step.
		String sign = URLDecoder.decode(info.substring(iSign + 7, info.indexOf('"', iSign + 7)), "UTF-8");
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(MERCHANT.getPublic());
		// The text before &sign= verifies under MERCHANT's public key, which shows that the order
		// was signed with the config's RSAPrivate.
		verifier.update(info.substring(0, iSign).getBytes(StandardCharsets.UTF_8));
		assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));
	}

	@Test
	public void unpaidOrWronglySignedPurchaseFails() throws Exception {
		// With no paying key, the result is unpaid, the game hears nothing of a success, and the
		// player sees purchase_failed.
		start("2088000000000001", true, null);
		assertEquals(activity.getString(R.string.purchase_failed), purchase());
		assertTrue(logs("libgame").stream().noneMatch(told -> told.startsWith("onPurchaseFinishedSucceeded")));
		// start makes a new server and stop only ends the latest one, so the first server is
		// stopped here. Dismissing the dialog keeps endDialog from returning it during the next
		// wait.
		server.stop();
		endDialog().dismiss();

		// Clears the captured lines so the check at the end sees only the second purchase.
		ShadowLog.clear();
		start("2088000000000001", true, OTHER);
		assertEquals(activity.getString(R.string.check_sign_failed), purchase());
		// No line was logged under the Network tag, which the test takes to mean the server was
		// never polled after the failed check.
		assertTrue("the server was polled", logs("Network").isEmpty());
	}

	@Test
	public void purchaseStopsBeforeAlipayWithoutItsClientOrPartner() throws Exception {
		// Without the client, MobileSecurePayHelper's hint dialog ends the purchase, and the payer
		// is never called.
		start("2088000000000001", false, ALIPAY);
		assertEquals(activity.getString(R.string.confirm_install_hint), purchase());
		assertTrue(logs("MobileSecurePayer").isEmpty());
		server.stop();
		endDialog().dismiss();

		// An empty partner ends the purchase as failed, again before the payer logs anything.
		start("", true, ALIPAY);
		assertEquals(activity.getString(R.string.purchase_failed), purchase());
		assertTrue(logs("MobileSecurePayer").isEmpty());
	}

	@Test
	public void paymentStillAwaitedHoldsUpNoOtherPurchase() throws Exception {
		start("2088000000000001", true, null);
		// Clears the Network singleton so a fresh instance starts the poll.
		forget(Network.class, "network");
		// A one-element array gives the anonymous listener something it can write to, since
		// captured locals must be effectively final.
		String[] polled = {null};
		Network.sharedNetwork().getPaymentStatus("10002", "1", new INetworkListener() {
			@Override
			public void onComplete(String result) {
				polled[0] = result;
			}

			@Override
			public void onError(String error) {
				polled[0] = "error " + error;
			}
		});
		// An unpaid purchase finishes and shows its dialog while the status poll above is still
		// waiting.
		assertEquals(activity.getString(R.string.purchase_failed), purchase());

		// Calling the server's notify url for the same user and game is what lets the pending poll
		// complete.
		new URL(server.url() + "/notify?user_id=10002&game_id=1").openStream().close();
		// The listener is called back on the main looper, so the test waits for it to run.
		idleUntil(() -> polled[0] != null);
		assertEquals("Completed", polled[0]);
	}
}
