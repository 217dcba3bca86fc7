/*
 * Plays the video named by the intent's videoURL extra full screen, with no title bar. A tap opens
 * the clickURL extra as an ACTION_VIEW intent, but only when that extra is present. The activity
 * finishes itself when playback completes. Both extras are read once in onCreate, so a tap always
 * uses the click URL from the intent that created the activity.
 */
package com.ellarel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.app.mybets.R;

/**
 * Full-screen activity that plays the video ad VideoAd started it with, and finishes when the
 * video completes.
 */
public class Video extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The window feature has to be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video);
		
		Intent intent = getIntent();
		final String clickURL = intent.getStringExtra("clickURL");
		
		VideoView videoView = findViewById(R.id.videoView);
		videoView.setVideoURI(Uri.parse(intent.getStringExtra("videoURL")));
		videoView.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickURL != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickURL)));
				}
			}
		});
		videoView.start();
	}

}
