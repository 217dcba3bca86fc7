/*
 * Full-screen activity that shows the interstitial AdserveView that InterstitialAd keeps in a
 * static field. onCreate reads the orientation, rotation and banner size extras and locks the
 * screen orientation. It then sizes the view in dp inside the ellarelAdView container and finishes
 * when closeAds is tapped.
 */
package com.ellarel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.mybets.R;

public class Interstitial extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.interstitial);
		
		Intent intent = getIntent();
		// The extra must be present, since equals is called on it; InterstitialAd may send an
		// empty string, which falls through to UNSPECIFIED.
		String deviceOrientation = intent.getStringExtra("deviceOrientation");
        boolean rotation = intent.getBooleanExtra("rotation", true);
        
        // rotation chooses between normal and reversed locks. For example, LANDSCAPE with rotation
        // false, as sent for a 180 or 270 degree display, locks to REVERSE_LANDSCAPE.
        if (deviceOrientation.equals("LANDSCAPE") && rotation == true){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (deviceOrientation.equals("PORTRAIT") & rotation == true){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (deviceOrientation.equals("LANDSCAPE") && rotation == false){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
        } else if (deviceOrientation.equals("PORTRAIT") & rotation == false){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        
        // Sizes arrive as decimal strings; a missing or non-numeric extra makes parseInt throw
        // NumberFormatException.
        int bannerWidth = Integer.parseInt(intent.getStringExtra("bannerWidth"));
        int bannerHeight = Integer.parseInt(intent.getStringExtra("bannerHeight"));
        	
       	RelativeLayout relativeLayout = findViewById(R.id.ellarelAdView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPixels(bannerWidth), dpToPixels(bannerHeight));
		// This adds the shared static view. A recreated activity finds it still in the old layout,
		// so it is taken out of that first.
		if (InterstitialAd.interstitialAdserveView.getParent() != null) {
			((ViewGroup) InterstitialAd.interstitialAdserveView.getParent()).removeView(InterstitialAd.interstitialAdserveView);
		}
		// InterstitialAd.show() must have set the static view before this activity starts.
		relativeLayout.addView(InterstitialAd.interstitialAdserveView, params);
		
		ImageView img_close=findViewById(R.id.closeAds);
		img_close.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	private int dpToPixels(int dip) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

}
