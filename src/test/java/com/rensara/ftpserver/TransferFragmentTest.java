package com.rensara.ftpserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.*;
import java.net.*;
import java.nio.file.Files;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talrotra.ftpserver.R;
import com.velsarix.musicplayerandvideoplayer.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TransferFragmentTest {
	ActivityController<MainActivity> ctl;
	Activity a;
	File sd;
	BufferedReader in;
	Writer out;

	@Before
	public void setUp() {
		TransferFragment.sInstance = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
	}

	@After
	public void tearDown() {
		if (ctl != null) ctl.pause().stop().destroy();
	}

	void open(boolean wifi) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		a = ctl.get();
		((ViewPager) a.findViewById(com.velsarix.musicplayerandvideoplayer.R.id.pager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void click() {
		a.findViewById(R.id.start_stop_button).performClick();
	}

	static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", TransferFragment.PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	String cmd(String s) throws IOException {
		if (s != null) {
			out.write(s + "\r\n");
			out.flush();
		}
		String l;
		while (!(l = in.readLine()).matches("\\d{3} .*")) {
		}
		return l;
	}

	Socket pasv() throws IOException {
		String[] p = cmd("PASV").replaceAll(".*\\((.*)\\).*", "$1").split(",");
		return new Socket("127.0.0.1", Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]));
	}

	@Test
	public void servesStorageOverFtp() throws Exception {
		Files.write(new File(sd, "movie.mp4").toPath(), "old".getBytes());
		open(true);
		click();
		String address = text(R.id.ip_address);
		assertTrue(address, address.matches("ftp://transfer:\\d{8}@127\\.0\\.0\\.1:2121"));
		assertEquals(a.getString(R.string.stop_server), text(R.id.start_stop_button_text));
		try (Socket c = new Socket("127.0.0.1", TransferFragment.PORT)) {
			in = new BufferedReader(new InputStreamReader(c.getInputStream()));
			out = new OutputStreamWriter(c.getOutputStream());
			cmd(null);
			assertTrue(cmd("USER anonymous").startsWith("331"));
			assertTrue(cmd("PASS a@b").startsWith("530")); // no way in without the password shown
			assertTrue(cmd("USER transfer").startsWith("331"));
			assertTrue(cmd("PASS " + address.replaceAll(".*:(\\d+)@.*", "$1")).startsWith("230"));
			Socket d = pasv();
			cmd("LIST");
			String list = new String(d.getInputStream().readAllBytes());
			d.close();
			assertTrue(cmd(null).startsWith("226"));
			assertTrue(list, list.contains("movie.mp4"));
			d = pasv();
			assertTrue(cmd("STOR song.mp3").startsWith("150"));
			d.getOutputStream().write("new".getBytes());
			d.close();
			assertTrue(cmd(null).startsWith("226"));
		}
		assertEquals("new", new String(Files.readAllBytes(new File(sd, "song.mp3").toPath())));
	}

	@Test
	public void stopClosesThePort() throws Exception {
		open(true);
		click();
		assertTrue(listening());
		click();
		assertFalse(listening());
		assertEquals(a.getString(R.string.start_server), text(R.id.start_stop_button_text));
	}

	@Test
	public void withoutWifiNothingStarts() throws Exception {
		open(false);
		click();
		assertFalse(listening());
		assertEquals(a.getString(R.string.no_wifi), text(R.id.wifi_state));
		assertEquals(a.getString(R.string.no_wifi_hint), text(R.id.instruction_pre));
	}

	@Test
	public void withoutStorageNothingStarts() throws Exception {
		open(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click();
		assertFalse(listening());
		assertEquals(a.getString(R.string.storage_warning), ShadowToast.getTextOfLatestToast());
	}
}
