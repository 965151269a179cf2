/*
 * Tests drive MainActivity under Robolectric over shadow external storage holding four files:
 * press scan on the second pager page, run the started VideoScannerService intent on the test
 * thread, then compare the video adapter's names and the raw "video_list" string in the
 * "mefree_videos" preferences. After each action the main looper is idled so that posted results
 * land before the checks.
 */
package com.velsarix.musicplayerandvideoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.velsarix.musicplayerandvideoplayer.service.VideoScannerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {
	File root;

	@Before
	public void setUp() throws Exception {
		// External storage must read as mounted before the root is fetched and the files are
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		// Puts four empty slots in SDCardFragment's static fragments array so that no fragment
		// kept from an earlier test carries over.
		Field f = SDCardFragment.class.getDeclaredField("fragments");
		f.setAccessible(true);
		f.set(null, new SDCardFragment[4]);
		// The checks expect only beta.avi and zeta.mp4 to be listed: notes.txt is not a video, and
		// x.mp4 sits in a dot folder.
		for (String p : new String[] {"Movies/a/zeta.mp4", "beta.avi", "notes.txt", ".hide/x.mp4"}) {
			File file = new File(root, p);
			file.getParentFile().mkdirs();
			new FileOutputStream(file).close();
		}
	}

	MainActivity start() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	void scan(MainActivity a) {
		a.mPager.setCurrentItem(1);
		a.findViewById(R.id.scan_btn).performClick();
		// Progress shows as soon as the scan starts, before the service has done any work.
		assertEquals(View.VISIBLE, VideoListFragment.mProgress.getVisibility());
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// handleIntent runs the scan synchronously, and the idle that follows delivers whatever
		// the scan posted to the main thread.
		Robolectric.buildIntentService(VideoScannerService.class, i).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String names() {
		String s = "";
		// Each name ends with a comma, so two entries give "beta.avi,zeta.mp4,".
		for (FileItem f : VideoListFragment.mAdapter.getAll()) s += f.fileName + ",";
		return s;
	}

	String stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mefree_videos", 0).getString("video_list", "");
	}

	/** gives the video a frame that the scanner can make a thumbnail of */
	String withFrame(String name) {
		String path = new File(root, name).getAbsolutePath();
		// Registers an 8x8 size, a duration and one 8x8 frame for the path in the shadow
		// retriever; a file without them is stored with "none" instead of a thumbnail path.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2");
		ShadowMediaMetadataRetriever.addFrame(path, 1000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		return path;
	}

	static File thumb(String path) {
		// Thumbnails are named by the MD5 of the video's absolute path inside the thumb folder.
		return new File(VideoPlayerApplication.OPLAYER_VIDEO_THUMB, FileUtils.getMD5(path));
	}

	@Test
	public void scanListsVideosOfNestedFolders() {
		String zeta = withFrame("Movies/a/zeta.mp4");
		scan(start());
		assertEquals("beta.avi,zeta.mp4,", names());
		assertEquals(View.GONE, VideoListFragment.mProgress.getVisibility());
		File thumb = thumb(zeta);
		assertTrue(thumb.length() > 0);
		// Each stored entry holds the path, the upper-case first letter of the name, then the
		// thumbnail path: zeta gives ">>>Z>>>" and beta gives ">>>B>>>none".
		assertTrue(stored().contains("<<<" + zeta + ">>>Z>>>" + thumb.getAbsolutePath()));
		assertTrue(stored().contains("/beta.avi>>>B>>>none"));
	}

	@Test
	public void listIsKeptAcrossRestartAndTapPlays() {
		scan(start());
		// The second activity shows the list without a new scan, so the list comes back from
		// preferences.
		MainActivity a = start();
		assertEquals("beta.avi,zeta.mp4,", names());
		a.mPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The tag follows the FragmentPagerAdapter pattern for page 1; position 1 is zeta.mp4
		// because the list is sorted by name.
		listIn(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView()).performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(new File(root, "Movies/a/zeta.mp4").getAbsolutePath(), play.getStringExtra("path"));
		assertEquals(play.getStringExtra("path"), Comm.filePathList.get(0));
	}

	@Test
	public void renameAndDeleteInSdCardTabUpdateList() {
		withFrame("beta.avi");
		MainActivity a = start();
		scan(a);
		a.mPager.setCurrentItem(0);
		ListView list = listIn(SDCardFragment.newInstance(0).getView());
		// Command 0 on the long-click menu renames and command 1 deletes, as the checks below
		// show.
		fileDialog(list, "beta.avi", 0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText("yota.avi");
		yes(d);
		assertEquals("yota.avi,zeta.mp4,", names());
		// The thumbnail is looked up by the MD5 of the new path, and the letter in the entry
		// becomes Y.
		File thumb = thumb(new File(root, "yota.avi").getAbsolutePath());
		assertTrue(thumb.exists());
		assertTrue(stored().contains("/yota.avi>>>Y>>>" + thumb.getAbsolutePath()));
		fileDialog(list, "yota.avi", 1);
		yes((AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertEquals("zeta.mp4,", names());
		assertFalse(stored().contains("yota"));
		assertTrue(stored().contains("zeta.mp4"));
	}

	static ListView listIn(View v) {
		// Depth-first search that returns the first ListView it finds, or null.
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listIn(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	void yes(AlertDialog d) {
		// These dialogs confirm through the negative button.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void fileDialog(ListView list, String name, int command) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((FileItem) list.getItemAtPosition(i)).fileName.equals(name)) {
				// Long-clicks every row with that name; the menu item is then picked in the latest
				// dialog.
				list.getOnItemLongClickListener().onItemLongClick(list, list, i, 0);
			}
		}
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(command);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
