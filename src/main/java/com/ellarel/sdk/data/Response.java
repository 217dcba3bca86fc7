package com.ellarel.sdk.data;

/**
 * The latest ad answer. AdserveView sets every field from each answer, so they hold whatever the
 * latest load left in them.
 */
public class Response {
	
	/**
	 * Keys missing from an answer leave the sizes at 0 and the URLs null.
	 */
	public static int bannerWidth, bannerHeight;
	public static String imageUrl, clickUrl;
	
}
