/*
 * Receives a request's result: the response text, or an error message.
 */
package com.norderia.network;

public interface INetworkListener {

	void onComplete(String result);

	void onError(String error);
}
