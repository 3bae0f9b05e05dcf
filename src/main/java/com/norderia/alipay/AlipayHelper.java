/*
 * Drives an Alipay purchase started from native game code. A static entry point posts onto the UI
 * thread, and the lazily created singleton fetches partner settings from the server, builds and
 * RSA-signs an order string, and hands it to MobileSecurePayer. The payer's reply comes back as a
 * message to callbackHandler, which parses the result status, verifies the signature, asks the
 * server whether the payment completed and then reports the product subject to native code.
 * PartnerConfig's static fields are shared state, written by each config fetch and read by
 * checkInfo, getOrderInfo and sign.
 */
package com.norderia.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.sdk.AlixId;
import com.alipay.android.sdk.BaseHelper;
import com.alipay.android.sdk.MobileSecurePayHelper;
import com.alipay.android.sdk.MobileSecurePayer;
import com.alipay.android.sdk.PartnerConfig;
import com.alipay.android.sdk.ProductDetail;
import com.alipay.android.sdk.ResultChecker;
import com.alipay.android.sdk.Rsa;
import com.norderia.JniUtilities;
import com.norderia.Log;
import com.norderia.network.INetworkListener;
import com.norderia.network.Network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayHelper {

	private final static String TAG = "com.norderia.alipay.AlipayHelper";

	/**
	 * Codes returned by getCurLanguage; only CHINESE_LANGUAGE keeps language as "zh".
	 */
	private final static int CHINESE_LANGUAGE = 2;
	private final static int ENGLISH_LANGUAGE = 1;

	private final static native boolean nativeInit();

	static {
		// Class loading fails with a RuntimeException carrying TAG when the native side reports
		// that it could not initialise, so no helper can exist without it.
		if (!nativeInit()) {
			throw new RuntimeException(TAG);
		}
	}

	/**
	 * Singleton instance, created and initialised on the first sharedAlipayHelper call with no
	 * locking; purchase reaches it from the UI thread.
	 */
	private static AlipayHelper alipayHelper = null;
	private Activity activity = null;
	/**
	 * Receives the MobileSecurePayer result as a message whose what is RQF_PAY; built in init on
	 * the main looper.
	 */
	private Handler callbackHandler = null;
	private AlertDialog dialog = null;
	private ProgressDialog mProgress = null;
	/**
	 * Sent in notify_url; init switches it to "en" unless the locale is exactly zh_CN.
	 */
	private String language = "zh";

	AlipayHelper() {
		// The activity comes from JniUtilities and is used for dialogs, strings, the payer and the
		// main looper, so init depends on it being set first.
		activity = JniUtilities.getActivity();
	}

	public static AlipayHelper sharedAlipayHelper() {
		if (alipayHelper == null) {
			alipayHelper = new AlipayHelper();
			alipayHelper.init();
		}
		return alipayHelper;
	}

	/**
	 * Static entry point for native code; pay runs on the UI thread, so the singleton, its handler
	 * and its dialogs are created there.
	 */
	public static void purchase(final String productId, final String subject,
			final String body, final String price) {
		JniUtilities.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlipayHelper.sharedAlipayHelper().pay(productId, subject, body,
						price);
			}
		});
	}

	/**
	 * Starts one purchase: it fills a ProductDetail, then fetches the payment config
	 * asynchronously, and all signing and payment happen in the listener's onComplete.
	 */
	public void pay(String productId, String subject, String body, String price) {
		final ProductDetail productDetail = new ProductDetail();
		productDetail.itemId = productId;
		productDetail.subject = subject;
		// A null or empty body falls back to the subject; for example, subject "Gold" with body ""
		// gives body "Gold".
		if (body == null) {
			productDetail.body = subject;
		} else {
			if ("".equals(body)) {
				productDetail.body = subject;
			} else {
				productDetail.body = body;
			}
		}
		productDetail.price = price;

		Log.d(TAG, "subject -> " + productDetail.subject);
		Log.d(TAG, "body -> " + productDetail.body);
		Log.d(TAG, "price -> " + productDetail.price);
		Log.d(TAG, "itemId -> " + productDetail.itemId);

		INetworkListener listener = new INetworkListener() {

			@Override
			public void onError(String error) {
				// A failed config fetch is only logged and shows no dialog.
				Log.e(TAG, "purchase -> onError : error = " + error);
			}

			@Override
			public void onComplete(String result) {
				// the result carries the private signing key, so it is not logged
				Log.d(TAG, "purchase -> onComplete");
				try {
					// The config JSON must contain Partner, RSAAlipayPublic, RSAPrivate and
					// Seller; a missing key throws JSONException, which is handled below as a
					// failed purchase. The values overwrite PartnerConfig's static fields for
					// every later call.
					JSONObject rootJsonObj = new JSONObject(result);
					PartnerConfig.PARTNER = rootJsonObj.getString("Partner");
					PartnerConfig.RSA_ALIPAY_PUBLIC = rootJsonObj
							.getString("RSAAlipayPublic");
					PartnerConfig.RSA_PRIVATE = rootJsonObj
							.getString("RSAPrivate");
					PartnerConfig.SELLER = rootJsonObj.getString("Seller");
					// 前置检查：判断是否安装了支付宝客户端
					MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
							activity);
					// The order is only sent when detectMobile_sp returns true; otherwise the
					// listener ends without a dialog.
					boolean isMobile_spExist = mspHelper.detectMobile_sp();
					if (isMobile_spExist) {
						// checkInfo rejects an empty partner or seller even when the JSON parsed.
						if (!checkInfo()) {
							purchaseFailed();
							return;
						}
						// The order string is built first and then signed, and the signature and
						// sign_type are appended after it, so the payer receives exactly the
						// signed text followed by those two fields.
						String orderInfo = getOrderInfo(productDetail);
						String signType = getSignType();
						String strsign = sign(signType, orderInfo);
						// 仅需对sign 做URL编码
						strsign = URLEncoder.encode(strsign, "UTF-8");
						// 完整的符合支付宝参数规范的订单信息
						final String info = orderInfo + "&sign=" + "\""
								+ strsign + "\"" + "&" + getSignType();
						MobileSecurePayer msp = new MobileSecurePayer();
						// A true return means the payer accepted the request, and its outcome
						// arrives later on callbackHandler as RQF_PAY; a false return leaves no
						// dialog.
						boolean bRet = msp.pay(info, callbackHandler,
								AlixId.RQF_PAY, activity);
						if (bRet) {
							// show the progress bar to indicate that we have
							// started paying.
							closeProgress();
							// Any earlier spinner is closed first so that mProgress tracks only
							// one; the handler's call to onDestroy closes this one when the result
							// arrives.
							mProgress = BaseHelper.showProgress(activity, null,
									activity.getString(R.string.paying), false,
									true);
						}
					}
				} catch (JSONException e1) {
					// Bad config JSON and a failed UTF-8 encoding step both end in the failure
					// dialog.
					e1.printStackTrace();
					purchaseFailed();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					purchaseFailed();
				}
			}
		};
		// The config type comes from native code, and the request is asynchronous, so pay returns
		// before any order is signed.
		Network.sharedNetwork().getPaymentConfig(
				AlipayHelperImpl.getAlipayrConfigType(), listener);
	}

	public void onResume() {
		// Hides the paying spinner when the activity resumes; mProgress keeps its reference until
		// closeProgress.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	/**
	 * Closes both the message dialog and the spinner. callbackHandler also calls this before
	 * handling a pay result, so an old message never stays up alongside the new one; errors during
	 * dismissal are swallowed.
	 */
	public void onDestroy() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			closeProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * the handler use to receive the pay result. this should be implement
	 * according the MobileSecurePayer class.
	 */

	private void init() {
		// Runs once from sharedAlipayHelper, after the constructor has set the activity.
		if (getCurLanguage() != CHINESE_LANGUAGE) {
			language = "en";
		}
		// Bound to the activity's main looper, so handleMessage and the dialogs it opens run on
		// the UI thread whatever thread the payer posts from.
		callbackHandler = new Handler(activity.getMainLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.d(TAG, "callbackHandler  msg = " + msg.obj);
				try {
					// msg.obj is expected to be the payer's result String; any other type throws
					// ClassCastException, which the outer catch handles.
					String strRet = (String) msg.obj;
					switch (msg.what) {
					case AlixId.RQF_PAY: {
						// Clears the paying spinner and any old dialog before the outcome is
						// shown.
						onDestroy();
						try {
							// 对于支付结果，请商户依赖服务端的异步通知结果。同步通知仅表示用户侧的支付结果，
							// 支付结果需要商户结合自己服务端保存的交易信息，比较结果及交易状态，才能最终判断是否支付成功。
							String tradeStatus = "resultStatus={";
							// Extracts the text between "resultStatus={" and "};memo=": for
							// resultStatus={9000};memo={...};result={...}, the start is the marker
							// index plus 14 and the end stops before the brace, giving "9000". A
							// missing marker yields -1 and a substring exception, which is
							// reported below as a failed purchase.
							int imemoStart = strRet.indexOf("resultStatus=");
							imemoStart += tradeStatus.length();
							int imemoEnd = strRet.indexOf("};memo=");
							tradeStatus = strRet.substring(imemoStart, imemoEnd);
							Log.d(TAG, "callbackHandler  tradeStatus = " + tradeStatus);
							// 先验签通知
							if (tradeStatus.equals("9000")) {
								// Only status 9000 goes on to signature checking and server
								// confirmation; a local success alone never calls native code.
								ResultChecker resultChecker = new ResultChecker(strRet);
								int retVal = resultChecker.checkSign();
								// 验签失败
								if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
									showDialog(activity.getString(R.string.check_sign_failed));
								} else {
									// The server's reply decides success: only the exact string
									// "Completed" shows the success dialog and notifies native
									// code, and any other reply is just logged.
									INetworkListener listener = new INetworkListener() {

										@Override
										public void onError(String error) {
											Log.d(TAG, "getPaymentStatus onError error = " + error);
										}

										@Override
										public void onComplete(String result) {
											Log.d(TAG, "getPaymentStatus result = " + result);
											if (result.equals("Completed")) {
												showDialog(activity .getString(R.string.purchase_succeed));
												// strRet is split on ";" so that index 2 is the
												// result={...} segment, following the resultStatus,
												// memo, result order parsed above.
												String[] ret = strRet .split(";");
												if (ret != null && ret.length > 2) {
													// 解析 支付宝回调信息　ret[2] : result={...&subject="..."&...}
													Log.d(TAG, "callbackHandler  purchaseResult = " + ret[2]);

													// Takes the text after "result={" (8 chars) up to
													// the first closing brace; for example,
													// result={partner="p"&seller="s"&out_trade_no="n"&subject="Gold"&...}
													// yields the inner field list.
													String purchaseResult = "result={";
													int iresultStart = ret[2].indexOf("result=");
													iresultStart += purchaseResult .length();
													int iresultEnd = ret[2].indexOf("}");
													purchaseResult = ret[2].substring(iresultStart, iresultEnd);
													String[] subRet = purchaseResult.split("&");
													// Field 3 is subject because getOrderInfo writes
													// partner, seller, out_trade_no and subject in that
													// order; reordering those fields would break this
													// lookup.
													if (subRet != null && subRet.length > 3) {
														// 解析 订单信息　subject
														String subject = subRet[3];
														 Log.d(TAG,"callbackHandler  subject = " + subject);
														// Drops the leading subject=" (9 chars) and the
														// closing quote, so subject="Gold" becomes Gold,
														// which is passed to native code.
														purchaseResult = "subject=\"";
														int isubjectStart = subject.indexOf("subject=");
														isubjectStart += purchaseResult .length();
														int isubjectEnd = subject.length() - 1;
														purchaseResult = subject.substring(isubjectStart, isubjectEnd);
														Log.d(TAG, "callbackHandler  subjectResult = " + purchaseResult);
														AlipayHelperImpl .onPurchaseFinishedSucceeded(purchaseResult);
													}
												}
											} else {
												Log.d(TAG,"getPaymentStatus onComplete result = " + result);
											}
										}
									};
									// Asks the server for this user's payment status, using the
									// native uid and gid.
									Network .sharedNetwork()
											.getPaymentStatus(
													AlipayHelperImpl.getUid(),
													AlipayHelperImpl.getGid(),
													listener);
								}
							} else {
								// Status 4000 shows no dialog, and every other status that is not
								// 9000 shows purchase_failed.
								if (!tradeStatus.equals("4000")) {
									showDialog(activity .getString(R.string.purchase_failed));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							showDialog(activity.getString(R.string.purchase_failed));
						}
						break;
					}
					default:
						break;
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Builds a time-based out_trade_no: the MMddHHmmss pattern gives 10 digits, two each for
	 * month, day, hour, minute and second.
	 */
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String strKey = format.format(date);
		if (strKey.length() > 15) {
			strKey = strKey.substring(0, 15);
		}
		return strKey;
	}

	/**
	 * create the order info. 创建订单信息
	 */
	private String getOrderInfo(ProductDetail product) {
		// The ids and version are read from native code on every call and go only into
		// notify_url's query string, together with itemId and language.
		final String gid = AlipayHelperImpl.getGid();
		final String uid = AlipayHelperImpl.getUid();
		final String sid = AlipayHelperImpl.getSid();
		final int version = AlipayHelperImpl.getVersion();
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PartnerConfig.PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&" + "seller=" + "\"" + PartnerConfig.SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&" + "out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		// 商品名称
		orderInfo += "&" + "subject=" + "\"" + product.subject + "\"";

		// 商品详情
		orderInfo += "&" + "body=" + "\"" + product.body + "\"";

		// 商品金额
		orderInfo += "&" + "total_fee=" + "\"" + product.price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&"
				+ "notify_url="
				+ "\""
				+ AlipayHelperImpl.getCallbackUrl()
				+ "?"
				+ "user_id="
				+ uid
				+ "&"
				+ "item_id="
				+ product.itemId
				+ "&"
				+ "game_id="
				+ gid
				+ "&"
				+ "server_id="
				+ sid
				+ "&"
				+ "version="
				+ version
				+ "&"
				+ "language=" + language + "\"";

		Log.d(TAG, "alipayCallbackUrl = " + AlipayHelperImpl.getCallbackUrl()
				+ " user_id = " + uid + " item_id = " + product.itemId
				+ " game_id = " + gid + "&server_id=" + sid + "&version="
				+ version + "&language=" + language);

		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param signType
	 *            签名方式
	 * @param content
	 *            待签名订单信息
	 */
	String sign(String signType, String content) {
		// Signs with the RSA private key loaded from the config JSON; pay URL-encodes the returned
		// signature before appending it.
		return Rsa.sign(content, PartnerConfig.RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	String getSignType() {
		// Appended after the signature as the last field of the request string in pay.
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	/**
	 * get the char set we use. 获取字符集
	 * 
	 */
	String getCharset() {
		return "charset=" + "\"" + "utf-8" + "\"";
	}

	/**
	 * check whether partner and seller are configured.
	 * 
	 */
	private boolean checkInfo() {
		// Only partner and seller are checked, and a null or empty value in either fails the
		// purchase before an order is built.
		String partner = PartnerConfig.PARTNER;
		String seller = PartnerConfig.SELLER;
		if (partner == null || partner.length() <= 0 || seller == null || seller.length() <= 0)
			return false;
		return true;
	}

	private void closeProgress() {
		try {
			// Setting mProgress to null after dismissing means a second call, such as from
			// onDestroy after pay, does nothing.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One AlertDialog is created lazily and reused: a showing message is dismissed and replaced, a
	 * null msg becomes "Undefined error", and nothing is shown without an activity.
	 */
	private void showDialog(final String msg) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (dialog == null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									});
							dialog = builder.create();
						}
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						dialog.setMessage(msg == null ? "Undefined error" : msg);
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void purchaseFailed() {
		// Shows the localized purchase_failed string; used for config, encoding and checkInfo
		// failures.
		showDialog(activity.getString(R.string.purchase_failed));
	}

	/**
	 * Compares the full locale string, so zh_CN counts as Chinese while zh_TW or plain zh count as
	 * English; with no activity, Chinese is assumed.
	 */
	private int getCurLanguage() {
		if (activity != null) {
			Locale locale = activity.getApplicationContext().getResources().getConfiguration().locale;
			String language = locale.toString();
			if (!language.equals("zh_CN")) {
				return ENGLISH_LANGUAGE;
			}
		}
		return CHINESE_LANGUAGE;
	}
}
