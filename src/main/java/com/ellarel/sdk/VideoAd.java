/*
 * Requests a VAST video ad, always sending the orientation as landscape, and opens the Video
 * activity when it loads. show() builds the URL in the same form as the interstitial request, then
 * creates an AdserveView and registers a listener. Only a successful load with a non-null
 * Response.imageUrl starts Video, passing that URL as videoURL and Response.clickUrl as clickURL.
 * No ad or a failed load does nothing.
 */
package com.ellarel.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.ellarel.sdk.data.Response;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

public class VideoAd {
	
	private Context context;
	private String publisherId, appId;
	/**
	 * Replaced on each show(); Video gets what it plays through intent extras rather than from
	 * this view.
	 */
	AdserveView videoAdserveView;

	public VideoAd(Context context, String publisherId, String appId){
		
		this.context = context;
		this.publisherId = publisherId;
		this.appId = appId;
	}
	public void show(){
		
		String countryCode = context.getResources( ).getConfiguration( ).locale.getCountry( );
		String tab=isTablet(context)?"androidtab":"android";
		try {
			// Unlike the other requests, orientation here is the fixed lowercase value landscape.
			String url="https://www.adserve.example/md.request_test1.php?device_type="+tab+"&ads_type=vast&device_orientation=landscape&country="+countryCode+"&rt=android_app&device_name=AND&pub_id="+appId+"&appname="+URLEncoder.encode(getApplicationName(),"UTF-8")+"&bundleid="+getApplicationPackageName()+"&i="+URLEncoder.encode(getIPAddress(true),"UTF-8");
			videoAdserveView = new AdserveView(context, publisherId , url, true, false);	
			videoAdserveView.resume();		
			videoAdserveView.pause();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		videoAdserveView.setBannerListener(new BannerListener() {
			
			@Override
			public void noAdFound() {
					
			}
			
			@Override
			public void bannerLoadSucceeded() {
				// With no imageUrl, the load succeeds but nothing is shown.
				if(Response.imageUrl != null){
					Intent i = new Intent(context, Video.class);
					i.putExtra("videoURL", Response.imageUrl);
					i.putExtra("clickURL", Response.clickUrl);
					context.startActivity(i);
				}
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
	 * Returns the first non-loopback address without a colon, which is an IPv4 address. It returns
	 * an empty string when none is found, when useIPv4 is false, or when any exception occurs.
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
