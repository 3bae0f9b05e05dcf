/*
 * Signs and verifies UTF-8 text with SHA1withRSA. Keys and signatures are passed as Base64
 * strings. sign and doCheck must use the same digest and the same text encoding to agree. Any
 * exception, such as bad Base64 or a key in the wrong format, is printed, and the method returns
 * null or false.
 */
package com.alipay.android.sdk;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * SHA1withRSA signatures over UTF-8 text, with keys and signatures in Base64.
 */
public class Rsa {

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/** Returns the Base64 signature, or null when the key is unusable. */
	public static String sign(String content, String privateKey) {
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			// The private key must be PKCS#8. An X.509 public key passed here fails in
			// generatePrivate, and sign returns null.
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			// The same UTF-8 bytes must reach update in doCheck, or non-ASCII text would not
			// verify.
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, so it can sit between quotes inside an
			// order string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** True only when sign is content's signature under publicKey. */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			// Decoding with DEFAULT also accepts a signature that contains line breaks.
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
