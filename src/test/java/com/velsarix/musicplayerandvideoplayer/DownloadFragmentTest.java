package com.velsarix.musicplayerandvideoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
	final byte[] body = new byte[100000];
	final CountDownLatch gate = new CountDownLatch(1);
	HttpServer server;
	String url;
	volatile String range;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadFragment.DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/EVideoPlayer/Dowload";
		for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 + i / 977);
		// serves body from the Range start; a request from 0 stops at half until the gate opens
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				if (ex.getRequestURI().getPath().equals("/gone.mp4")) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				range = ex.getRequestHeaders().getFirst("Range");
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
				OutputStream out = ex.getResponseBody();
				int mid = from == 0 ? body.length / 2 : from;
				out.write(body, from, mid - from);
				out.flush();
				try {
					gate.await(10, TimeUnit.SECONDS);
					out.write(body, mid, body.length - mid);
				} catch (Exception e) {
				}
				out.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
	}

	@After
	public void tearDown() {
		gate.countDown();
		server.stop(0);
	}

	MainActivity start() throws Exception {
		java.lang.reflect.Field f = SDCardFragment.class.getDeclaredField("fragments");
		f.setAccessible(true);
		f.set(null, new SDCardFragment[4]);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.mPager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	View tab(MainActivity a) {
		return a.mAdapter.getItem(4).getView();
	}

	View row(MainActivity a) {
		ListView list = (ListView) tab(a).findViewById(R.id.media_list);
		return list.getAdapter().getView(0, null, list);
	}

	String progress(MainActivity a) {
		return ((TextView) row(a).findViewById(R.id.progress)).getText().toString();
	}

	void click(MainActivity a, String text, int id) {
		((EditText) tab(a).findViewById(R.id.video_url)).setText(text);
		tab(a).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void waitFor(MainActivity a, String percent) throws Exception {
		for (int i = 0; i < 100 && !percent.equals(progress(a)); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(percent, progress(a));
	}

	void command(MainActivity a, int item) {
		ListView list = (ListView) tab(a).findViewById(R.id.media_list);
		list.getOnItemLongClickListener().onItemLongClick(list, row(a), 0, 0);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadStopStartAndListAfterRestart() throws Exception {
		MainActivity a = start();
		click(a, url, R.id.download_btn);
		waitFor(a, "50%");
		command(a, 1); // stop
		assertEquals("stop", progress(a));
		gate.countDown();
		command(a, 1); // start
		waitFor(a, "100%");
		assertEquals("bytes=50000-", range);
		File file = new File(DownloadFragment.DOWNLOAD_PATH, "clip.mp4");
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));

		MainActivity b = start();
		assertEquals(View.VISIBLE, tab(b).findViewById(R.id.media_list).getVisibility());
		assertEquals("clip.mp4", ((TextView) row(b).findViewById(R.id.title)).getText().toString());
		assertEquals("100%", progress(b));
	}

	@Test
	public void renamingAStoppedDownloadKeepsItStoppedAndPartial() throws Exception {
		MainActivity a = start();
		click(a, url, R.id.download_btn);
		waitFor(a, "50%");
		command(a, 1); // stop
		command(a, 2); // rename
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("part.mp4");
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("bytes=0-", range);
		assertEquals("stop", progress(start()));
	}

	@Test
	public void deletingTheFirstOfTwoKeepsTheSecondsProgressAndRename() throws Exception {
		MainActivity a = start();
		click(a, url.replace("clip", "first"), R.id.download_btn);
		click(a, url, R.id.download_btn);
		waitFor(a, "50%");
		command(a, 3); // delete the first
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		gate.countDown();
		waitFor(a, "100%");
		command(a, 1); // rename the second, now the first row
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("renamed.mp4");
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("renamed.mp4", ((TextView) row(a).findViewById(R.id.title)).getText().toString());
		assertArrayEquals(body, Files.readAllBytes(new File(DownloadFragment.DOWNLOAD_PATH, "renamed.mp4").toPath()));
	}

	@Test
	public void invalidUrlsAreRefusedAndPlayOpensPlayer() throws Exception {
		MainActivity a = start();
		String bad = "The input url is not a valid video or audio link!";
		for (String u : new String[] {"ftp://127.0.0.1/clip.mp4", url.replace("clip.mp4", "page.html")}) {
			click(a, u, R.id.download_btn);
			assertEquals(bad, ShadowToast.getTextOfLatestToast());
		}
		assertFalse(new File(DownloadFragment.DOWNLOAD_PATH).exists());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(View.VISIBLE, tab(a).findViewById(R.id.no_download).getVisibility());

		click(a, url, R.id.play_btn);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(url, play.getStringExtra("path"));
	}

	@Test
	public void missingFileIsReported() throws Exception {
		MainActivity a = start();
		String gone = url.replace("clip", "gone");
		click(a, gone, R.id.download_btn);
		for (int i = 0; i < 100 && !ShadowToast.getTextOfLatestToast().contains("failed"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Download failed: " + gone, ShadowToast.getTextOfLatestToast());
	}
}
