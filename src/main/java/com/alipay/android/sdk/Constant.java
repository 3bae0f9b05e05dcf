/*
 * Holds one shared server URL constant for the payment SDK classes.
 */
package com.alipay.android.sdk;

public class Constant {

	public final static String server_url = "https://msp.alipay.com/x.htm";
}
