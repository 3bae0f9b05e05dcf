package com.sina.weibo.sdk.exception;

/** Stand-in for the Weibo SDK's sign-in error. */
public class WeiboException extends RuntimeException {
}
