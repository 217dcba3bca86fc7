/*
 * Runs banner, interstitial, video and bare AdserveView loads under Robolectric against the ad
 * server in the stubs package. setUp starts that server on a free port and points AdserveView at
 * it through the adserve.server property. AdserveView fetches on a background thread and posts
 * each outcome to the main looper, which Robolectric runs only when idled. So the tests poll with
 * await until the expected view, activity or listener event appears. tearDown clears the property
 * and stops the server, so each test gets its own origin.
 */
package com.ellarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.app.mybets.R;
import com.ellarel.sdk.data.Response;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.Callable;

import adserve.AdServer;

/**
 * Each job through the SDK's own classes, against the stand-in ad server started in-process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AdsTest {

	private HttpServer server;
	/**
	 * Used both as the property value and to build expected URLs, since the server builds its
	 * answer URLs from the request's Host header.
	 */
	private String origin;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back from the bound address.
		server = AdServer.start(0);
		origin = "http://127.0.0.1:" + server.getAddress().getPort();
		// AdserveView reads this on every request and keeps only the path and query of the SDK's
		// URL, so every ad request in a test reaches this server.
		System.setProperty("adserve.server", origin);
		// setup() takes the activity through create, start and resume, so its window and decor
		// view exist for a banner to attach to.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("adserve.server");
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, or fails after about five seconds. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Idling before each check runs everything the background thread has posted since the last
		// round, so listener calls and view changes happen on the test thread.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private Intent awaitStartedActivity(ShadowActivity shadow) throws Exception {
		// Peeking leaves the intent queued, so getNextStartedActivity can still take it
		// afterwards.
		await(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	@Test
	public void bannerIsShownOverTheWindowAndHides() throws Exception {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		new BannerAd(activity, "pub", "", "banner", "10.0.0.1", "gpid", true).show();
		// There is no event to wait for here, so the looper is idled for a fixed half second
		// before checking that nothing was attached.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertNull("no ad for an empty appId", decor.findViewById(R.id.ellarelAdView));

		BannerAd banner = new BannerAd(activity, "pub", "app", "banner", "10.0.0.1", "gpid", true);
		banner.show();
		await(() -> decor.findViewById(R.id.ellarelAdView) != null);
		ViewGroup adLayout = decor.findViewById(R.id.ellarelAdView);
		View adserveView = adLayout.getChildAt(0);
		assertTrue(adserveView instanceof AdserveView);
		// The server's non-tablet banner is 320 by 50; at xhdpi, density 2, that becomes 640 by
		// 100 pixels of layout params.
		assertEquals(320, Response.bannerWidth);
		assertEquals(640, adserveView.getLayoutParams().width);
		assertEquals(100, adserveView.getLayoutParams().height);
		assertEquals(View.VISIBLE, decor.findViewById(R.id.closefakeAds).getVisibility());
		assertEquals(View.GONE, decor.findViewById(R.id.closeAds).getVisibility());
		View bannerView = (View) adLayout.getParent();
		assertEquals(View.VISIBLE, bannerView.getVisibility());
		// Checked without idling, so hide takes effect at once.
		banner.hide();
		assertEquals(View.GONE, bannerView.getVisibility());
	}

	@Test
	public void interstitialStartsItsActivityWhichShowsTheAdAndCloses() throws Exception {
		new InterstitialAd(activity, "pub", "app", "interstitial", "10.0.0.1", "gpid").show();
		Intent intent = awaitStartedActivity(shadowOf(activity));
		assertEquals(Interstitial.class.getName(), intent.getComponent().getClassName());
		assertEquals("PORTRAIT", intent.getStringExtra("deviceOrientation"));
		// Without LANDSCAPE the server answers 320 by 480, and the sizes reach the activity as
		// strings.
		assertEquals("320", intent.getStringExtra("bannerWidth"));
		assertEquals("480", intent.getStringExtra("bannerHeight"));
		assertTrue(intent.getBooleanExtra("rotation", false));

		ActivityController<Interstitial> controller = Robolectric.buildActivity(Interstitial.class, intent).setup();
		// A configuration change recreates the activity, which shows the same shared view again.
		Interstitial interstitial = controller.recreate().get();
		ViewGroup adLayout = interstitial.findViewById(R.id.ellarelAdView);
		assertSame(InterstitialAd.interstitialAdserveView, adLayout.getChildAt(0));
		// The 480 height extra at density 2 gives 960 pixels.
		assertEquals(960, adLayout.getChildAt(0).getLayoutParams().height);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, interstitial.getRequestedOrientation());
		interstitial.findViewById(R.id.closeAds).performClick();
		assertTrue(interstitial.isFinishing());
	}

	@Test
	public void interstitialRequestsTheOrientationItsExtrasGive() {
		// With rotation true, LANDSCAPE gives landscape; with rotation false, LANDSCAPE and
		// PORTRAIT give the reverse orientations; an empty orientation, here with rotation true,
		// leaves it unspecified.
		String[][] cases = { { "LANDSCAPE", "true" }, { "LANDSCAPE", "false" }, { "PORTRAIT", "false" }, { "", "true" } };
		int[] expected = { ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED };
		for (int i = 0; i < cases.length; i++) {
			// Each case sets a new shared AdserveView before creating the activity that shows it.
			InterstitialAd.interstitialAdserveView = new AdserveView(activity, "pub", origin, true, false);
			Intent intent = new Intent(activity, Interstitial.class).putExtra("deviceOrientation", cases[i][0])
					.putExtra("rotation", Boolean.parseBoolean(cases[i][1])).putExtra("bannerWidth", "480").putExtra("bannerHeight", "320");
			Interstitial interstitial = Robolectric.buildActivity(Interstitial.class, intent).setup().get();
			assertEquals(cases[i][0] + cases[i][1], expected[i], interstitial.getRequestedOrientation());
		}
	}

	@Test
	public void videoAdPlaysOpensItsClickUrlAndFinishes() throws Exception {
		new VideoAd(activity, "pub", "app").show();
		Intent intent = awaitStartedActivity(shadowOf(activity));
		assertEquals(Video.class.getName(), intent.getComponent().getClassName());
		// For ads_type vast the server answers with the /video.mp4 URL, which it does not serve,
		// so only the URI and player state are checked.
		assertEquals(origin + "/video.mp4", intent.getStringExtra("videoURL"));
		assertEquals(origin + "/click?ads_type=vast", intent.getStringExtra("clickURL"));

		Video video = Robolectric.buildActivity(Video.class, intent).setup().get();
		VideoView videoView = video.findViewById(R.id.videoView);
		ShadowVideoView shadowVideo = shadowOf(videoView);
		assertEquals(origin + "/video.mp4", shadowVideo.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
		videoView.performClick();
		Intent click = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		assertEquals(origin + "/click?ads_type=vast", click.getDataString());
		// The completion listener ignores its player, so null is enough.
		shadowVideo.getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
	}

	/** Records what AdserveView tells its listener. */
	private static class Events implements BannerListener {
		/**
		 * Holds only the latest event; await waits for it to become non-null.
		 */
		String last;
		RequestException failure;

		public void noAdFound() { last = "noAd"; }
		public void bannerLoadSucceeded() { last = "loaded"; }
		public void bannerLoadFailed(RequestException e) { last = "failed"; failure = e; }
		public void adClicked() { last = "clicked"; }
	}

	@Test
	public void failedRequestsEndInBannerLoadFailed() throws Exception {
		// No server at the address, an HTTP error, and an answer that isn't JSON.
		String[] servers = { "http://127.0.0.1:1", origin, origin };
		// Port 1 finds no server, /video.mp4 matches no server context and gets a 404, and /click
		// answers HTML that JSONObject cannot parse.
		String[] paths = { "/md.request_test1.php?pub_id=app", "/video.mp4", "/click" };
		for (int i = 0; i < servers.length; i++) {
			System.setProperty("adserve.server", servers[i]);
			// Only the path and query of this URL reach the server; the host is replaced by the
			// property's origin.
			AdserveView view = new AdserveView(activity, "pub", "https://www.adserve.example" + paths[i], true, false);
			Events events = new Events();
			view.resume();
			// Setting the listener after resume still works, because the outcome is posted to the
			// main looper and runs only when await idles it.
			view.setBannerListener(events);
			await(() -> events.last != null);
			assertEquals(paths[i], "failed", events.last);
			assertNotNull(events.failure);
		}
	}

	@Test
	public void tapOnLoadedAdReportsClickAndOpensClickUrl() throws Exception {
		// With no device_type, a banner request for pub_id app gets the 320 by 50 creative.
		AdserveView view = new AdserveView(activity, "pub", "https://www.adserve.example/md.request_test1.php?ads_type=banner&pub_id=app", true, false);
		Events events = new Events();
		view.resume();
		view.setBannerListener(events);
		await(() -> events.last != null);
		assertEquals("loaded", events.last);
		assertEquals(origin + "/creative.png?w=320&h=50", shadowOf(view).getLastLoadedUrl());
		// onTouchEvent reacts only to ACTION_UP and runs synchronously, so no idling is needed
		// before the check.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("clicked", events.last);
		// The view was built with the activity as its context, so the browser intent is recorded
		// on the activity's shadow.
		Intent click = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		assertEquals(origin + "/click?ads_type=banner", click.getDataString());
	}
}
