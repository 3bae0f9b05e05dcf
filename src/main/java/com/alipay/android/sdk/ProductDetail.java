/*
 * Serializable holder for one product's subject, body, price and item id, filled by
 * AlipayHelper.pay.
 */
package com.alipay.android.sdk;

import java.io.Serializable;

public class ProductDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	public String subject;
	public String body;
	public String price;
	public String itemId;
}
