package com.velsarix.musicplayerandvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivio.AdManager;
import com.drarivio.BellsGridView;
import com.drarivio.BellsGridViewListener;
import com.drarivio.BellsView;
import com.drarivio.BellsViewListener;
import com.drarivio.DrariVio;
import com.drarivio.FeedServer;
import com.drarivio.HView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the Android host here, and this class does the host's part only.
 * mvn test -Dtest=Start#screen (optionally -Dstorage=DIR to browse a folder of this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void screen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (System.getProperty("storage") != null)
			ShadowEnvironment.setExternalStorageDirectory(new File(System.getProperty("storage")).toPath());
		Activity splash = Robolectric.buildActivity(H5View.class).setup().get();
		System.out.println("Splash started; its clock runs past loadingtime.");
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			next = shadowOf(splash).getNextStartedActivity();
		}
		if (next != null && next.getComponent().getClassName().equals(HView.class.getName())) {
			Activity ad = Robolectric.buildActivity(HView.class, next).setup().get();
			System.out.println("HView ad shown:");
			print(ad.getWindow().getDecorView(), "  ");
			ad.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		System.out.println("Splash hands over to " + next.getComponent().getShortClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== Tab " + i + ": " + pager.getAdapter().getPageTitle(i));
			print(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView(), "  ");
		}
	}

	@Test
	public void adViews() throws Exception {
		try {
			FeedServer.start();
		} catch (BindException served) {
			System.out.println("The stand-in ad server is already served on 127.0.0.1:8765.");
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(layout);
		AdManager.getInstance().loadAd(activity);
		for (int i = 0; i < 50 && AdManager.getInstance().getGridItems().isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the ad views size themselves as children of a FrameLayout, and are registered in onResume
		final BellsView bells = new BellsView(activity, "banner", 320, 50);
		FrameLayout bellsArea = new FrameLayout(activity);
		bellsArea.addView(bells);
		layout.addView(bellsArea);
		DrariVio.onResume(activity, bells);
		bells.load(new BellsViewListener() {
			public void onLoaded() { System.out.println("BellsView loaded: its banner image shown"); }
			public void onNativeAdLoaded() { System.out.println("BellsView: show the native ad"); }
			public void onFailed(int code) { System.out.println("BellsView failed: " + code); }
			public void onPreClick() {}
		});
		BellsGridView grid = new BellsGridView(activity, 320, 100);
		FrameLayout gridArea = new FrameLayout(activity);
		gridArea.addView(grid);
		layout.addView(gridArea);
		DrariVio.onResume(activity, grid);
		grid.load(new BellsGridViewListener() {
			public void onLoaded() { System.out.println("BellsGridView loaded:"); }
			public void onNativeAdLoaded() { System.out.println("BellsGridView: show the native ad"); }
			public void onFailed(int code) { System.out.println("BellsGridView failed: " + code); }
			public void onPreClick() {}
		});
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(grid, "  ");
		FeedServer.stop();
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
