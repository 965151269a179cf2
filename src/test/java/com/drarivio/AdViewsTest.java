/*
 * Robolectric tests of the bells, grid and cells views against a local feed server. setUp clears
 * the static singletons and registered views, then loads the stub feed and waits for its three
 * grid items, so each test starts from the same ad lists. Rec records listener callbacks as
 * letters, L loaded, N native ad loaded, F no ad, X any other failure, C before a click, and the
 * tests compare the sequence.
 */
package com.drarivio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsarix.musicplayerandvideoplayer.MainActivity;
import com.velsarix.musicplayerandvideoplayer.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
	Activity act;
	Rec rec = new Rec();

	static class Rec implements BellsViewListener, BellsGridViewListener {
		String s = "";
		public void onLoaded() { s += "L"; }
		public void onNativeAdLoaded() { s += "N"; }
		public void onFailed(int code) { s += code == BellsView.CODE_NO_AD ? "F" : "X"; }
		public void onPreClick() { s += "C"; }
	}

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The statics outlive a test within the same JVM, so they are reset to keep one test's
		// views or index from leaking into the next.
		AdViewManager.getInstance().release();
		AdManager.instance = null;
		ImageLoader.instance = null;
		CountStore.bellsView = null;
		BellsGridView.bellsGridView = null;
		DisplayUtils.bellIndex = -1;
		feed(new File("stubs/adserver"), 3);
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		FeedServer.stop();
	}

	void feed(File dir, int n) throws Exception {
		FeedServer.start(dir);
		AdManager.getInstance().loadAd(RuntimeEnvironment.getApplication());
		waitFor(() -> AdManager.getInstance().getGridItems().size() == n);
	}

	static void waitFor(BooleanSupplier c) throws Exception {
		// Up to 100 rounds of 50 ms, about five seconds, idling the main looper each round so
		// callbacks posted from the feed thread run.
		for (int i = 0; i < 100 && !c.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(c.getAsBoolean());
	}

	static void tap(View v) {
		// A down and an up at (1,1) make a tap that reaches the view's click handling.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
	}

	String opened(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	@Test
	public void cellsViewCountsRotatesAndOpensShownApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CellsView cells = (CellsView) ((LinearLayout) main.findViewById(R.id.gift_area)).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The stub feed's three grid items give a count of "3".
		assertEquals("3", cells.unreadText.getText().toString());
		String url = ((GridAdItem) AdManager.getInstance().getGridItems().get(1)).getImageUrl();
		waitFor(() -> ImageLoader.getInstance().cache.get(url) != null && cells.iconImage.getDrawable() != null);
		// Advancing by one rotation interval moves the cells view from item 0 to item 1, whose
		// image was awaited so the drawn bitmap is the cached one.
		ShadowLooper.idleMainLooper(cells.rotateIntervalMs, TimeUnit.MILLISECONDS);
		assertEquals(1, cells.adIndex);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertSame(ImageLoader.getInstance().cache.get(url), ((BitmapDrawable) cells.iconImage.getDrawable()).getBitmap());
		tap(cells);
		// The tap opens the shown item, the second one, matching openCells picking adIndex modulo
		// the list size.
		assertEquals("market://details?id=com.example.cells.two", opened(main));
	}

	@Test
	public void bellsViewSkipsInstalledAppAndOpensWebAd() throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.bells.one";
		// With the first bell's package installed, the view is expected to show ad 22 instead.
		shadowOf(act.getPackageManager()).installPackage(pi);
		BellsView bells = new BellsView(act, "banner", 320, 50);
		CountStore.bellsView = bells;
		bells.load(rec);
		waitFor(() -> rec.s.equals("L"));
		assertEquals("22", bells.currentAd.getId());
		assertNotNull(((ImageView) ((ViewGroup) bells.getChildAt(0)).getChildAt(0)).getDrawable());
		tap(bells);
		assertEquals("LC", rec.s);
		assertEquals("http://127.0.0.1:8765/landing.html", opened(act));
	}

	@Test
	public void bellsViewRotatesOnceItsIntervalIsPast() throws Exception {
		// With bellsinterval set to "0", the test expects the next item's image load alone to move
		// the view on to ad 22.
		act.getSharedPreferences("drarivio_config", 0).edit().putString("bellsinterval", "0").commit();
		BellsView bells = new BellsView(act, "banner", 320, 50);
		CountStore.bellsView = bells;
		bells.load(rec);
		waitFor(() -> rec.s.equals("L"));
		assertEquals("21", bells.currentAd.getId());
		AdItem next = (AdItem) AdManager.getInstance().getBellItems().get(1);
		ImageLoader.getInstance().getBitmap(act, next.getContent("banner").getImageUrl());
		waitFor(() -> rec.s.equals("LL")); // its image's arrival updates the view, past its interval
		assertEquals("22", bells.currentAd.getId());
	}

	@Test
	public void bellsViewAlternatesWithNativeAdByLimits() throws Exception {
		for (int i = 1; i <= 4; i++) {
			BellsView bells = new BellsView(act, "banner", 320, 50, true);
			CountStore.bellsView = bells;
			bells.load(rec);
			DrariVio.onBellsViewNativeAdOnLoaded();
			final int n = i;
			// Each round waits for one more letter, so the four views report in turn; the expected
			// "NNLN" is three native rounds and one house-ad round in that order.
			waitFor(() -> rec.s.length() == n);
		}
		assertEquals("NNLN", rec.s);
	}

	@Test
	public void bellsGridViewListsItemsAndNativeCellAndOpensTapped() throws Exception {
		BellsGridView grid = new BellsGridView(act, 600, 200);
		act.setContentView(grid);
		grid.load(rec);
		GridView gv = (GridView) ((ViewGroup) ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(3, gv.getAdapter().getCount());
		DrariVio.setNativeBellsGridView(new View(act), "grid");
		shadowOf(Looper.getMainLooper()).idle();
		// Registering a native view adds one cell after the three items.
		assertEquals(4, gv.getAdapter().getCount());
		gv.performItemClick(null, 1, 1);
		assertEquals("market://details?id=com.example.cells.two", opened(act));
		gv.performItemClick(null, 3, 3);
		// Only the click on item 1 calls onPreClick; position 3 is past the items, so it takes the
		// native click path, which counts one click under "grid".
		assertEquals("LC", rec.s);
		assertEquals(Integer.valueOf(1), NativeAdStore.clicks.get("grid"));
	}

	@Test
	public void emptyFeedFailsWithNoAd() throws Exception {
		File dir = Files.createTempDirectory("feed").toFile();
		// A feed of "{}" is a valid object without lists, so loaded replaces both lists with empty
		// ones and both views report no ad.
		Files.write(new File(dir, "ads").toPath(), "{}".getBytes());
		feed(dir, 0);
		new BellsView(act, "banner", 320, 50).load(rec);
		new BellsGridView(act, 600, 200).load(rec);
		assertEquals("FF", rec.s);
	}

	@Test
	public void nativeAdViewIsRecordedAndClicksCounted() {
		View v = new View(act);
		DrariVio.setNativeAdView(v, "banner");
		DrariVio.clickNativeAd(act);
		DrariVio.clickNativeAd(act);
		assertSame(v, AdManager.getInstance().nativeView);
		assertEquals("admob", NativeAdStore.getCurrentType());
		assertEquals(Integer.valueOf(2), NativeAdStore.clicks.get("banner"));
	}
}
