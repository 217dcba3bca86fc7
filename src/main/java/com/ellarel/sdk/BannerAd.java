/*
 * Requests a banner ad and, once it loads, lays it over the current activity's window. show()
 * builds a request URL from the locale's country, the orientation, the screen size class, the app
 * label, ip and gpid. It then creates an AdserveView for that URL and attaches a listener. A
 * successful load calls showBanner with the size held in Response, while no ad or a failed load
 * only hides the current banner. showBanner puts a freshly inflated layout on the window's root
 * view each time, so context must be an Activity.
 */
package com.ellarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.mybets.R;
import com.ellarel.sdk.data.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BannerAd {
	
	/**
	 * The banner layout last added to rootView; it is null until the first successful load, and
	 * hide() only changes its visibility.
	 */
	View adView;
	ViewGroup rootView;
	ImageView img_close, img_fake_close;
	private AdserveView bannerAdserveView;
	private String publisherId, appId,ip,gpid, deviceOrientation;
	private Context context;
	/**
	 * When false, showBanner adds a bottom margin; the value is unboxed there, so null would
	 * throw.
	 */
	private Boolean isLayoutBottomEmpty;
	/**
	 * Static, so every instance shares it; each show() sets it back to false.
	 */
	static public boolean isAppjumpClosed=false;
	
	public BannerAd(Context context, String publisherId, String appId, String AdvtType, String ip,String gpid,Boolean isLayoutBottomEmpty){
		
		this.context = context;
		this.publisherId = publisherId;
		this.appId = appId;
		this.ip=ip;
		this.gpid=gpid;
		this.isLayoutBottomEmpty=isLayoutBottomEmpty;
	}
	
	public void show(){
	
		String countryCode = context.getResources( ).getConfiguration( ).locale.getCountry( );
		
		// The cast needs context to be an Activity; any other Context throws ClassCastException
		// here.
		rootView = (ViewGroup)((Activity)context).getWindow().getDecorView().getRootView();
		deviceOrientation=getDeviceOriantation();
		isAppjumpClosed = false;		
		String tab=isTablet(context)?"androidtab":"android";
		try {
			// gpid must not be null, since URLEncoder.encode throws on null; the app label is
			// encoded into both appName and bundleid.
			String url="https://www.adserve.example/md.request_test1.php?device_type="+tab+"&reftag=com.app.app"+appId+"&ads_type=banner&device_orientation="+deviceOrientation+"&country="+countryCode+"&rt=android_app&device_name=AND&pub_type=APP&pub_id="+appId+"&appName="+URLEncoder.encode(getApplicationName(),"UTF-8")+"&bundleid=com.appypie."+URLEncoder.encode(getApplicationName(),"UTF-8")+"&i="+ip+"&gpid="+URLEncoder.encode(gpid,"UTF-8");
			bannerAdserveView = new AdserveView(context, publisherId , url, true, false);
			bannerAdserveView.resume();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		bannerAdserveView.setBannerListener(new BannerListener() {
			
			@Override
			public void noAdFound() {
				hide();
			}
			
			@Override
			public void bannerLoadSucceeded() {
				Log.i("BannerAd", "Banner Loaded");
				// The size comes from static fields in Response, read when this callback runs.
				showBanner(Response.bannerWidth, Response.bannerHeight);
			}
			
			@Override
			public void bannerLoadFailed(RequestException e) {
				hide();
			}

			@Override
			public void adClicked() {
				
			}
		});
	}
	

	private String getApplicationName() {
		final  PackageManager pacMan = context.getPackageManager();
	    final  ApplicationInfo app = context.getApplicationInfo();
	    final  CharSequence title = app.loadLabel(pacMan);
	    return (String) title;
	}
	
	
	/**
	 * Leaves the view attached; the next showBanner removes it from rootView.
	 */
	public  void hide(){
		if(adView!=null){
			adView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each call inflates a new banner and adds it to the root view in place of the earlier one. A
	 * second show() before the first load ends gives both loads the same, latest ad view.
	 */
	private void showBanner(int width, int height){
		
		// A view may have only one parent, so the old layout is taken off the root and the
		// AdserveView is detached from it before it is added again below.
		if(adView!=null){
			rootView.removeView(adView);
			((ViewGroup) adView.findViewById(R.id.ellarelAdView)).removeView(bannerAdserveView);
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// rootView supplies the layout params, but attachToRoot is false; the view is added at the
		// end, after its contents are set up.
		adView = inflater.inflate(R.layout.banner, rootView, false);
		adView.setVisibility(View.VISIBLE);
		RelativeLayout relativeLayout=adView.findViewById(R.id.ellarelAdView);
		// Sizes are in dp; for example, a 320 by 50 banner at density 2 becomes 640 by 100 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPixels(width), dpToPixels(height));
		if(!isLayoutBottomEmpty){
			// This margin is 250 pixels, not dp.
			params.setMargins(0, 0, 0, 250);
	    }
		relativeLayout.addView(bannerAdserveView,params);
		
		img_close=adView.findViewById(R.id.closeAds);
		img_close.setVisibility(View.GONE);
		img_fake_close=adView.findViewById(R.id.closefakeAds);
		img_fake_close.setVisibility(View.VISIBLE);
		rootView.addView(adView);
	}
	
	/**
	 * Turns dp into pixels, rounding to nearest. For example, 50 dp at
	 * density 1.5 gives (int)(75.5) = 75 px.
	 */
	private int dpToPixels(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
	/**
	 * Large and xlarge screen size classes count as tablets, which show() reports as androidtab.
	 */
	private boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	private  String getDeviceOriantation() {
		int orientation =context.getResources().getConfiguration().orientation;
		String deviceOriantation="";
		// Any other value yields an empty string.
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
	
}
