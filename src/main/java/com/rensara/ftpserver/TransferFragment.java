/*
 * Runs an embedded Apache FtpServer on port 2121 with a single user, "transfer", whose home is the
 * storage directory and who may write. The start/stop button starts the server only when storage
 * is mounted and WiFi is connected, and stops it when it runs; after each press, and on resume,
 * updateStatus redraws the WiFi state, hint and button from mServer and the current connection. A
 * non-null mServer means running, and the server is stopped when the fragment is destroyed.
 */
package com.rensara.ftpserver;

import java.security.SecureRandom;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotra.ftpserver.R;

/** Tab "transfer": an FTP server on port 2121 over WiFi, rooted at the storage. */
public class TransferFragment extends Fragment {

	public static final int PORT = 2121;
	public static final String USER = "transfer";

	static TransferFragment sInstance;

	public static TransferFragment newInstance() {
		// One shared fragment is handed out, so repeated calls return the same server holder.
		if (sInstance == null) {
			sInstance = new TransferFragment();
		}
		return sInstance;
	}

	private FtpServer mServer;
	private String mPassword;
	private ImageView mWifiImage;
	private TextView mWifiState, mInstructionPre, mInstruction, mIpAddress, mStartStopText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.server_control_activity, container, false);
		mWifiImage = (ImageView) v.findViewById(R.id.wifi_state_image);
		mWifiState = (TextView) v.findViewById(R.id.wifi_state);
		mInstructionPre = (TextView) v.findViewById(R.id.instruction_pre);
		mInstruction = (TextView) v.findViewById(R.id.instruction);
		mIpAddress = (TextView) v.findViewById(R.id.ip_address);
		mStartStopText = (TextView) v.findViewById(R.id.start_stop_button_text);
		v.findViewById(R.id.setup_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		v.findViewById(R.id.start_stop_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mServer != null) {
					stopServer();
				} else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					Toast.makeText(getActivity(), R.string.storage_warning, Toast.LENGTH_LONG).show();
				} else if (getWifiInfo() != null) {
					try {
						startServer();
					} catch (FtpException e) {
						// A failed start leaves mServer null, so the redraw below shows the start
						// button again.
						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
				updateStatus();
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateStatus();
	}

	@Override
	public void onDestroy() {
		// Destroying the fragment stops a running server; stopServer does nothing when none runs.
		stopServer();
		super.onDestroy();
	}

	private void startServer() throws FtpException {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setPort(PORT);
		serverFactory.addListener("default", listenerFactory.createListener());
		BaseUser user = new BaseUser();
		user.setName(USER);
		// a new password at each start, shown only on this screen, so that no other device on the WiFi gets in without it
		mPassword = String.format("%08d", new SecureRandom().nextInt(100000000));
		user.setPassword(mPassword);
		user.setHomeDirectory(Util.getSdDirectory());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		serverFactory.getUserManager().save(user);
		FtpServer server = serverFactory.createServer();
		server.start();
		// Assigned only after start returns, so an exception from start leaves the fragment in the
		// stopped state.
		mServer = server;
	}

	private void stopServer() {
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
	}

	/** The connection info of the WiFi, or null when it is not connected. */
	private WifiInfo getWifiInfo() {
		Context context = getActivity().getApplicationContext();
		// Only the WiFi network is checked; a connection over any other network counts as none.
		NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ni == null || !ni.isConnected()) {
			return null;
		}
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
	}

	private void updateStatus() {
		WifiInfo wifi = getWifiInfo();
		boolean running = mServer != null;
		mWifiImage.setImageResource(wifi != null ? R.drawable.wifi_state4 : R.drawable.wifi_state0);
		mWifiState.setText(wifi != null ? getString(R.string.wifi_state, wifi.getSSID()) : getString(R.string.no_wifi));
		mInstructionPre.setText(wifi != null ? R.string.instruction_pre : R.string.no_wifi_hint);
		mInstructionPre.setVisibility(running ? View.GONE : View.VISIBLE);
		mInstruction.setVisibility(running ? View.VISIBLE : View.GONE);
		if (running && wifi != null) {
			int ip = wifi.getIpAddress();
			mIpAddress.setText("ftp://" + USER + ":" + mPassword + "@" + (ip & 0xff) + "." + (ip >> 8 & 0xff) + "."
					+ (ip >> 16 & 0xff) + "." + (ip >>> 24) + ":" + PORT);
		}
		// The address shows only while running and on WiFi; if WiFi drops it is hidden although
		// the server keeps running.
		mIpAddress.setVisibility(running && wifi != null ? View.VISIBLE : View.GONE);
		mStartStopText.setText(running ? R.string.stop_server : R.string.start_server);
		mStartStopText.setTextColor(getResources().getColor(
				running ? R.color.remote_disconnect_text : R.color.remote_connect_text));
		mStartStopText.setCompoundDrawablesWithIntrinsicBounds(running ? R.drawable.disconnect : R.drawable.connect, 0, 0, 0);
	}
}
