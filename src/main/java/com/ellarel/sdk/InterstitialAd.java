/*
 * Requests an interstitial ad and, when it loads, opens the Interstitial activity to show it.
 * show() builds a request URL from the locale's country, the orientation, the screen size class,
 * the app label and package name, and the first IPv4 address found. It stores the new AdserveView
 * in a static field that the activity reads. The load callback passes the orientation, the
 * rotation and the size from Response as intent extras, while no ad or a failed load does nothing.
 * Each show() replaces the static view, so only the latest request's view reaches the activity.
 */
package com.ellarel.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import com.ellarel.sdk.data.Response;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

public class InterstitialAd {
	
	private Context context;
	private String publisherId, appId, deviceOrientation;
	/**
	 * Shared with Interstitial, which adds this view to its own layout; it is set anew on every
	 * show().
	 */
	static AdserveView interstitialAdserveView;
	
	
	public InterstitialAd(Context context, String publisherId, String appId, String AdvtType,String ip,String gpid){
		this.context = context;
		this.publisherId = publisherId;
		this.appId = appId;
	}
	
	public void show(){
						
		String countryCode = context.getResources( ).getConfiguration( ).locale.getCountry( );
		deviceOrientation=getDeviceOriantation();
		String tab=isTablet(context)?"androidtab":"android";
		try {
			String url="https://www.adserve.example/md.request_test1.php?device_type="+tab+"&ads_type=interstitial&device_orientation="+deviceOrientation+"&country="+countryCode+"&rt=android_app&device_name=AND&pub_id="+appId+"&appname="+URLEncoder.encode(getApplicationName(),"UTF-8")+"&bundleid="+getApplicationPackageName()+"&i="+URLEncoder.encode(getIPAddress(true),"UTF-8");
			interstitialAdserveView = new AdserveView(context, publisherId , url, true , false);
			interstitialAdserveView.resume();
			interstitialAdserveView.pause();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		interstitialAdserveView.setBannerListener(new BannerListener() {

			@Override
			public void noAdFound() {
			
			}
			
			@Override
			public void bannerLoadSucceeded() {
				
	        	Intent i = new Intent(context, Interstitial.class);
	        	i.putExtra("deviceOrientation", deviceOrientation);
	        	// Sizes are sent as strings because Interstitial reads them with getStringExtra
	        	// and parseInt.
	        	i.putExtra("bannerWidth", Response.bannerWidth+"");
	        	i.putExtra("bannerHeight", Response.bannerHeight+"");
	        	// Rotation is read when the ad loads, not when show() was called.
	        	boolean rotation = getRotation(context);
		    	i.putExtra("rotation", rotation);
	            context.startActivity(i);

			}
			
			@Override
			public void bannerLoadFailed(RequestException e) {
			}

			@Override
			public void adClicked() {
				
			}
		});
		
	}
	
	private boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private  String getDeviceOriantation() {
		int orientation =context.getResources().getConfiguration().orientation;
		String deviceOriantation="";
		switch (orientation) {
			case Configuration.ORIENTATION_UNDEFINED:
				deviceOriantation="UNDEFINED";
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				deviceOriantation="PORTRAIT";
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				deviceOriantation="LANDSCAPE";
				break;
		}
		return deviceOriantation;
	 }
	
	 /**
	  * Returns true for 0 and 90 degree display rotations, and false for 180, 270 or any other
	  * value; Interstitial uses false to pick a reversed orientation.
	  */
	 private boolean getRotation(Context context){
			final int rotation = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			boolean rotationSupport = false;
			switch (rotation) {
	        case Surface.ROTATION_0:	        	
	        	rotationSupport = true;
	            break;
	        case Surface.ROTATION_90:
	        	rotationSupport = true;
	            break;
	        case Surface.ROTATION_180:
	        	rotationSupport = false;	            
	            break;
	        case Surface.ROTATION_270:
	        	rotationSupport = false;	             
	            break;
	        }
			return rotationSupport;
		}
	
	private String getApplicationName() {
		final  PackageManager pacMan = context.getPackageManager();
	    final  ApplicationInfo app = context.getApplicationInfo();
	    final  CharSequence title = app.loadLabel(pacMan);
	    return (String) title;
	}
	private  String getApplicationPackageName(){
		return context.getApplicationInfo().packageName;
	}
	
	/**
	 * Scans every interface and address in enumeration order and returns the first non-loopback
	 * one whose text has no colon, which is how IPv4 is told from IPv6. With useIPv4 false, no
	 * address is returned. Any exception, including one from a null interface list, gives an empty
	 * string.
	 */
	private  String getIPAddress(boolean useIPv4){
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = sAddr.indexOf(':')<0;
						if (useIPv4 ) {
							if (isIPv4)
								return sAddr;
						} 
					}
				}
			}
		} catch (Exception ignored) { 
		}
		return "";
	}
	
}
