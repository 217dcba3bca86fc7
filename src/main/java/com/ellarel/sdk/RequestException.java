package com.ellarel.sdk;

/**
 * Why an ad request failed: the network, an HTTP error or an answer that could not be read.
 */
public class RequestException extends Exception {
	
	/**
	 * AdserveView also puts the cause's text in the message.
	 */
	public RequestException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
