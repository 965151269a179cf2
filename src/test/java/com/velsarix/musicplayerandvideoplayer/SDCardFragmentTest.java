package com.velsarix.musicplayerandvideoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDCardFragmentTest {
	File root;
	MainActivity a;

	@Before
	public void setUp() throws Exception {
		Field f = SDCardFragment.class.getDeclaredField("fragments");
		f.setAccessible(true);
		Arrays.fill((Object[]) f.get(null), null);
		Comm.filePathList.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
	}

	File make(String name) throws Exception {
		File f = new File(root, name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	ListView list(int pos) {
		a = a != null ? a : Robolectric.buildActivity(MainActivity.class).setup().get();
		a.mPager.setCurrentItem(pos);
		idle();
		return find(SDCardFragment.newInstance(pos).getView());
	}

	static ListView find(View v) {
		for (int i = 0; v instanceof ViewGroup && !(v instanceof ListView) && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return v instanceof ListView ? (ListView) v : null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> names(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(((FileItem) lv.getAdapter().getItem(i)).fileName);
		return l;
	}

	/** taps a row; the tap goes through AdManager.showAd, which answers on the main looper */
	void tap(ListView lv, int i) throws Exception {
		List<String> before = names(lv);
		lv.performItemClick(null, i, i);
		for (int n = 0; n < 50 && names(lv).equals(before) && shadowOf(a).peekNextStartedActivity() == null; n++) {
			idle();
			Thread.sleep(50);
		}
	}

	static AlertDialog longPress(ListView lv, int i, int command) {
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, lv, i, i)); // consumed: no tap follows
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(command);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void browsesMediaAndGoesUp() throws Exception {
		File sd = new File("/mnt/sdcard");
		root = sd;
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/mnt/sdcard"));
		try {
			make("B.MP4");
			make("a.mp3");
			make("note.txt");
			make(".hidden.mp4");
			make("Docs/x.txt");
			make("Movies/c.mkv");
			ListView lv = list(0);
			List<String> top = Arrays.asList("..", "Movies", "a.mp3", "B.MP4");
			assertEquals(top, names(lv));
			tap(lv, 1);
			assertEquals(Arrays.asList("..", "c.mkv"), names(lv));
			tap(lv, 0);
			assertEquals(top, names(lv));
			tap(lv, 1);
			a.onBackPressed();
			assertEquals(top, names(lv));
			a.onBackPressed();
			assertEquals("/mnt/sdcard", ((FileItem) lv.getAdapter().getItem(0)).filePath);
		} finally {
			new ProcessBuilder("rm", "-rf", sd.getPath()).start().waitFor();
		}
	}

	@Test
	public void playsTappedFile() throws Exception {
		String path = make("clip.mp4").getAbsolutePath();
		ListView lv = list(0);
		Comm.filePathList.add("old.mp4");
		tap(lv, names(lv).indexOf("clip.mp4"));
		assertEquals(path, Comm.filePathList.get(0));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), it.getComponent().getClassName());
		VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class, it).setup().get();
		assertEquals("clip.mp4", p.getTitle().toString());
		VideoView vv = (VideoView) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(path, shadowOf(vv).getVideoPath());
	}

	@Test
	public void renamesRefusingAnExistingName() throws Exception {
		make("a.mp4");
		make("b.mp4");
		ListView lv = list(0);
		for (String name : new String[] {"b.mp4", "视频.mp4"}) {
			AlertDialog d = longPress(lv, 0, 0);
			((EditText) shadowOf(d).getView()).setText(name);
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
		}
		assertEquals(a.getString(R.string.file_rename_exists), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(root, "a.mp4").exists());
		assertTrue(new File(root, "视频.mp4").exists());
		assertEquals(Arrays.asList("视频.mp4", "b.mp4"), names(lv));
		assertEquals("SHI", ((FileItem) lv.getAdapter().getItem(0)).titleKey);
	}

	@Test
	public void deletes() throws Exception {
		make("a.mp4");
		make("b.mp4");
		ListView lv = list(0);
		longPress(lv, 0, 1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(new File(root, "a.mp4").exists());
		assertEquals(Arrays.asList("b.mp4"), names(lv));
	}

	@Test
	public void recentListRemovesAndClears() throws Exception {
		String x = make("x.mp4").getPath(), y = make("y.mp3").getPath();
		RuntimeEnvironment.getApplication().getSharedPreferences("recently_pathlist", 0).edit()
				.putString("pathlist", x + "|" + root + "/gone.mp4|" + y).commit();
		ListView lv = list(2);
		assertEquals(Arrays.asList("x.mp4", "y.mp3"), names(lv));
		((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(2).performClick();
		assertEquals(Arrays.asList("y.mp3"), names(lv));
		assertEquals(View.VISIBLE, MainActivity.mDeleteBtn.getVisibility());
		MainActivity.mDeleteBtn.performClick();
		assertEquals(0, names(lv).size());
		setUp();
		a = null;
		assertEquals(0, names(list(2)).size());
	}

	ListView shown(int pos) {
		a.mPager.setCurrentItem(pos);
		idle();
		return find(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos).getView());
	}

	@Test
	public void recreatedScreenKeepsEachTabAndItsButtons() throws Exception {
		root = new File("/mnt/sdcard");
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		try {
			String x = make("Movies/x.mp4").getPath(), y = make("y.mp4").getPath();
			RuntimeEnvironment.getApplication().getSharedPreferences("recently_pathlist", 0).edit().putString("pathlist", x).commit();
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			a = c.get();
			shown(2);
			shown(1);
			a = c.recreate().get();
			Comm.addPathList(y);
			ListView recent = shown(2);
			assertEquals(Arrays.asList("y.mp4", "x.mp4"), names(recent));
			MainActivity.mDeleteBtn.performClick();
			assertEquals(0, names(recent).size());
			ListView files = shown(0);
			List<String> top = names(files);
			tap(files, top.indexOf("Movies"));
			assertEquals(Arrays.asList("..", "x.mp4"), names(files));
			a.onBackPressed();
			assertEquals(top, names(files));
		} finally {
			new ProcessBuilder("rm", "-rf", root.getPath()).start().waitFor();
		}
	}
}
