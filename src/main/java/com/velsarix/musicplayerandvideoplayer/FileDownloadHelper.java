/*
 * Downloads each URL on its own thread into its registered path, asking with a Range header for
 * the bytes after those already on disk. mThreads maps each URL to its one live thread; stop
 * removes the entry, after which that thread's next guarded write fails and its loop ends without
 * a completion message. Every handler message is posted and rechecked on the handler thread, so
 * those for deleted URLs are dropped.
 */
package com.velsarix.musicplayerandvideoplayer;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Downloads urls, each on its own thread, resuming from the bytes on disk.
 * Tells the handler: 0 added, 1 progress (arg1 of arg2 bytes), 2 stopped, 3 complete (obj the url), 4 a text to show.
 */
public class FileDownloadHelper {
	public Map<String,String> mDownloadUrls = new HashMap<String,String>();
	private Map<String,Thread> mThreads = new Hashtable<String,Thread>();
	private Handler mHandler;

	public FileDownloadHelper(Handler handler){
		mHandler = handler;
	}

	public void newDownloadFile(String url, String path){
		mDownloadUrls.put(url, path);
		send(0, 0, 0, url);
		start(url);
	}

	public synchronized void start(final String url){
		final String path = mDownloadUrls.get(url);
		// A URL that is not registered or already has a thread is ignored, so repeated start calls
		// run a single download.
		if(path==null || mThreads.containsKey(url))
			return;
		Thread t = new Thread(){
			public void run(){
				download(url, path, this);
			}
		};
		mThreads.put(url, t);
		t.start();
	}

	public synchronized void stop(String url){
		if(mThreads.remove(url)!=null)
			send(2, 0, 0, url);
	}

	public void delete(String url){
		stop(url);
		mDownloadUrls.remove(url);
	}

	// delivered on the handler's thread, only while the url is listed (a stop only if it was not started again)
	private void send(final int what, final int arg1, final int arg2, final String url){
		mHandler.post(new Runnable(){
			public void run(){
				if(mDownloadUrls.containsKey(url) && (what!=2 || !mThreads.containsKey(url)))
					mHandler.dispatchMessage(mHandler.obtainMessage(what, arg1, arg2, url));
			}
		});
	}

	private synchronized boolean write(String url, Thread t, OutputStream out, byte[] buf, int n) throws IOException {
		// Holding the lock makes stop and write exclusive: once stop returns, the old thread
		// writes no further bytes.
		if(mThreads.get(url)!=t)
			return false;
		out.write(buf, 0, n);
		return true;
	}

	private void download(String url, String path, Thread t){
		try{
			File file = new File(path);
			long done = file.length();
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setRequestProperty("Range", "bytes="+done+"-");
			int code = conn.getResponseCode();
			if(code!=416){ // 416: nothing left to get
				// Without a 206 reply the server sent the whole file, so counting restarts at 0
				// and the file is overwritten.
				if(code!=HttpURLConnection.HTTP_PARTIAL)
					done = 0;
				// For example, 1000 bytes on disk and a 206 reply of length 500 give a total of
				// 1500.
				long total = done+conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, done>0);
				byte[] buf = new byte[8192];
				int n;
				try{
					while((n = in.read(buf))!=-1 && write(url, t, out, buf, n)){
						done += n;
						send(1, (int)done, (int)total, url);
					}
				}finally{
					out.close();
					in.close();
				}
				// Leaving the loop before end of stream means this thread was stopped or replaced,
				// so no completion is sent and the map entry, already gone or another thread's, is
				// left alone.
				if(n!=-1)
					return;
			}
			send(1, (int)done, (int)done, url);
			send(3, 0, 0, url);
		}catch(Exception e){
			mHandler.obtainMessage(4, "Download failed: "+url).sendToTarget();
			synchronized(this){
				if(mThreads.get(url)==t)
					stop(url);
			}
		}
		synchronized(this){
			if(mThreads.get(url)==t)
				mThreads.remove(url);
		}
	}
}
