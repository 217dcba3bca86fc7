package com.ellarel.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ellarel.sdk.data.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the ad server for an ad and shows its creative. The answer is a JSON object named like
 * Response's fields; HTTP 204 means there is no ad. When the system property adserve.server is
 * set (for example http://127.0.0.1:8765), the request goes to that origin with the same path and
 * query.
 */
public class AdserveView extends WebView {
	
	private String url, clickUrl;
	private BannerListener bannerListener;
	
	/**
	 * The publisher id and the two flags are accepted as every caller passes them; nothing here
	 * reads them.
	 */
	public AdserveView(Context context, String publisherId, String url, boolean flag1, boolean flag2){
		super(context);
		this.url = url;
	}
	
	public void setBannerListener(BannerListener bannerListener){
		this.bannerListener = bannerListener;
	}
	
	/**
	 * Starts loading off the main thread. The outcome reaches the listener later, on the main
	 * thread.
	 */
	public void resume(){
		onResume();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// The listener field is read only when each posted callback runs on the main thread, so a
		// listener set just after resume() still gets the outcome.
		new Thread(() -> {
			try {
				URL target = new URL(url);
				String server = System.getProperty("adserve.server");
				if (server != null) {
					// getFile() gives both path and query, so the property must be a bare origin;
					// a trailing slash would double the slash before the path.
					target = new URL(server + target.getFile());
				}
				HttpURLConnection connection = (HttpURLConnection) target.openConnection();
				int code = connection.getResponseCode();
				// No body is read here, and Response keeps the previous answer's values.
				if (code == HttpURLConnection.HTTP_NO_CONTENT) {
					mainHandler.post(() -> bannerListener.noAdFound());
					return;
				}
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code);
				}
				// "\\A" makes the whole body one token, so an empty body throws
				// NoSuchElementException and ends in bannerLoadFailed.
				final JSONObject answer = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
				mainHandler.post(() -> {
					Response.bannerWidth = answer.optInt("bannerWidth");
					Response.bannerHeight = answer.optInt("bannerHeight");
					Response.imageUrl = answer.optString("imageUrl", null);
					Response.clickUrl = answer.optString("clickUrl", null);
					clickUrl = Response.clickUrl;
					loadUrl(Response.imageUrl);
					bannerListener.bannerLoadSucceeded();
				});
			} catch (Exception e) {
				mainHandler.post(() -> bannerListener.bannerLoadFailed(new RequestException("Ad request failed: " + e, e)));
			}
		}).start();
	}
	
	/**
	 * Pauses the web view. A load already started still reaches the listener.
	 */
	public void pause(){
		onPause();
	}
	
	/**
	 * A tap on the ad tells the listener and opens the click URL in the browser.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			bannerListener.adClicked();
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
		}
		// Returning super's result keeps the web view's own touch handling.
		return super.onTouchEvent(event);
	}
	
}
