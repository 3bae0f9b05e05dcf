package com.alipay.android.sdk;

/**
 * The merchant's Alipay settings, filled from the payment config that the game's server sends.
 */
public class PartnerConfig {
	// 合作商户ID
	public static String PARTNER = "";
	// 商户收款的支付宝账号
	public static String SELLER = "";
	// 商户（RSA）私钥, Base64 PKCS#8
	public static String RSA_PRIVATE = "";
	// 支付宝（RSA）公钥, Base64 X.509
	public static String RSA_ALIPAY_PUBLIC = "";
}
