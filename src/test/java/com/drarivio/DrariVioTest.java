/*
 * Robolectric tests of the splash, the full-screen HView, the show interval and config
 * persistence, driven through a local FeedServer. reset runs before and after each test, stopping
 * the server and clearing the AdManager singleton and AdSession's static state. waitFor polls
 * AdSession's state for up to 50 rounds of 100 ms with the main looper idled, and started brings
 * the library up to the "no" state.
 */
package com.drarivio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velsarix.musicplayerandvideoplayer.AdManager;
import com.velsarix.musicplayerandvideoplayer.H5View;
import com.velsarix.musicplayerandvideoplayer.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrariVioTest {

	@Before
	@After
	public void reset() {
		FeedServer.stop();
		com.drarivio.AdManager.instance = null;
		AdSession.state = "";
		AdSession.flag = "no";
		AdSession.listener = null;
	}

	private static void waitFor(String state) throws Exception {
		for (int i = 0; i < 50 && !AdSession.getState().equals(state); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(state, AdSession.getState());
	}

	private static Activity started() throws Exception {
		FeedServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DrariVio.init(activity, "key");
		waitFor("no");
		return activity;
	}

	private static ViewGroup root(Activity a) {
		// The first child of the content frame is the activity's own root view.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void splashShowsTheFeedsHViewAndItsCloseOpensMain() throws Exception {
		FeedServer.start();
		H5View splash = Robolectric.buildActivity(H5View.class).setup().get();
		waitFor("no");
		// Advancing 2100 ms lets the splash's delayed step run, after which an HView start is
		// expected.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HView.class.getName(), next.getComponent().getClassName());
		HView ad = Robolectric.buildActivity(HView.class, next).setup().get();
		ViewGroup root = root(ad);
		// The last child of the HView root is tapped as its close control; closing should finish
		// it and start MainActivity.
		root.getChildAt(root.getChildCount() - 1).performClick();
		assertTrue(ad.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		waitFor("no");
	}

	@Test
	public void showAdShowsAtMostOncePerIntervalAndAlwaysCallsBack() throws Exception {
		Activity activity = started();
		AdManager.init(activity, "unit");
		final List<Integer> codes = new ArrayList<Integer>();
		AdManager.AdShowListener listener = new AdManager.AdShowListener() {
			public void showFinish(int code) {
				codes.add(code);
			}
		};
		AdManager.showAd(activity, listener);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HView.class.getName(), next.getComponent().getClassName());
		// No callback is made while the ad is on screen; closing it gives CODE_AD_CLOSED, and a
		// second call within the interval starts nothing and gives CODE_AD_NOT_SHOWED.
		assertTrue(codes.isEmpty());
		Robolectric.buildActivity(HView.class, next).setup().get().onBackPressed();
		waitFor("no");
		AdManager.showAd(activity, listener);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Arrays.asList(AdManager.CODE_AD_CLOSED, AdManager.CODE_AD_NOT_SHOWED), codes);
	}

	@Test
	public void hViewLabelExpandsAndCollapsesOnATap() throws Exception {
		started();
		View label = root(Robolectric.buildActivity(HView.class).setup().get()).getChildAt(1);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) label.getLayoutParams();
		// A negative left margin means the label is collapsed; 600 ms lets each animation finish.
		assertTrue(params.leftMargin < 0);
		label.performClick();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(0, params.leftMargin);
		label.performClick();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertTrue(params.leftMargin < 0);
	}

	@Test
	public void feedConfigIsKeptAcrossARestartWithoutServer() throws Exception {
		started();
		// reset stops the server and clears the singleton, so the second init fails to fetch and
		// the values must come from what the first run saved.
		reset();
		Activity again = Robolectric.buildActivity(Activity.class).setup().get();
		DrariVio.init(again, "key");
		waitFor("failed");
		assertEquals("60", CellsMsg.getConfig(again, "adinterval", "0"));
		assertEquals(2, CellsMsg.getNumAfterHView());
	}
}
