package com.ellarel.sdk;

/**
 * Told by AdserveView, on the main thread, how its load ended and when its ad is tapped.
 */
public interface BannerListener {
	
	void noAdFound();
	
	void bannerLoadSucceeded();
	
	/**
	 * The exception's cause is the one AdserveView caught.
	 */
	void bannerLoadFailed(RequestException e);
	
	void adClicked();
	
}
