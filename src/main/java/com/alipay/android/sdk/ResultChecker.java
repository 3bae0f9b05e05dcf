/*
 * Verifies Alipay's signature on a pay result string. The signed text and the signature are cut
 * out of the string by searching for fixed markers, then checked with Rsa.doCheck against
 * PartnerConfig.RSA_ALIPAY_PUBLIC. Any failure in parsing or checking gives
 * RESULT_CHECK_SIGN_FAILED.
 */
package com.alipay.android.sdk;

/**
 * Checks Alipay's signature on a pay result such as
 * resultStatus={9000};memo={};result={...&sign_type="RSA"&sign="..."}.
 */
public class ResultChecker {

	public static final int RESULT_CHECK_SIGN_SUCCEED = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/** RESULT_CHECK_SIGN_FAILED unless the part before &sign_type= verifies under RSA_ALIPAY_PUBLIC. */
	public int checkSign() {
		try {
			// Takes the text between "result={" and the last "}". For
			// result={a="1"&sign_type="RSA"&sign="XY"}, this gives signContent a="1" and sign XY.
			String result = mContent.substring(mContent.indexOf("result={") + "result={".length(),
					mContent.lastIndexOf("}"));
			int iSignType = result.indexOf("&sign_type=");
			// If &sign_type= is absent, indexOf is -1 and substring throws. The catch then turns
			// that into RESULT_CHECK_SIGN_FAILED.
			String signContent = result.substring(0, iSignType);
			String signPart = result.substring(iSignType);
			int iSign = signPart.indexOf("sign=\"") + "sign=\"".length();
			String sign = signPart.substring(iSign, signPart.indexOf("\"", iSign));
			if (Rsa.doCheck(signContent, sign, PartnerConfig.RSA_ALIPAY_PUBLIC)) {
				return RESULT_CHECK_SIGN_SUCCEED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RESULT_CHECK_SIGN_FAILED;
	}
}
