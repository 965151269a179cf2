package com.velsarix.musicplayerandvideoplayer;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.drarivio.CellsMsg;
import com.drarivio.HView;
import com.drarivio.HViewListener;
import com.drarivio.DrariVio;

/**
 * Single shared instance that alternates interstitial and HView ads, spacing shows by a minimum
 * interval in seconds.
 */
public class AdManager {
	private static AdManager adManager = null;
	private String mAdmobid;

	private InterstitialAd interstitial = null;
	/**
	 * Both counters are static and reset on every init call.
	 */
	private static int admobShowNums = 0;
	private static int hviewShowNums = 0;
	private static final String version = "1.0";
	private AdShowListener adShowListener = null;
	/**
	 * Seconds since epoch of the last closed ad; 0 lets the first showAd pass the interval check.
	 */
	private long showTime = 0;
	/**
	 * Fallback for the "adinterval" config value; it must parse as an int.
	 */
	private String intervalTime = "60";

	private boolean isAdmobLoaded = false;

	public static final int CODE_AD_CLOSED = 10000;
	public static final int CODE_AD_NOT_SHOWED = 10001;

	private Activity mContext;

	public interface AdShowListener {
		public void showFinish(int statusCode);// 10000表示广告展示完成，10001表示广告未展示
	}

	private static synchronized AdManager getInstance() {
		if (adManager == null) {
			adManager = new AdManager();
		}
		return adManager;
	}

	private void initAdManager(Activity context, String admobid) {
		mContext = context;
		mAdmobid = admobid;
		showTime = 0;
		admobShowNums = 0;
		hviewShowNums = 0;
	}

	private void setContext(Activity context, AdShowListener l) {
		mContext = context;
		adShowListener = l;
	}

	private void setIntervalTime(int atime) {
		intervalTime = "" + atime;
	}

	private void adClosed() {
		showTime = System.currentTimeMillis() / 1000;
		if (adShowListener != null) {
			adShowListener.showFinish(CODE_AD_CLOSED);
		}
	}

	private void adNotShowed() {
		if (adShowListener != null) {
			adShowListener.showFinish(CODE_AD_NOT_SHOWED);
		}
	}

	
    private void loadAdmob() {
        interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(CellsMsg.getConfig(mContext, "admobid", mAdmobid));
        interstitial.setAdListener(new AdListener() {
            
	        @Override
	        public void onAdLoaded() {
	        }
	        
	    	@Override
	        public void onAdFailedToLoad(int errorCode) {
	    		// A null interstitial makes the next showCellsAd start a fresh load.
	    		interstitial = null;
	        }

	        @Override
	        public void onAdOpened() {
	        }

	        @Override
	        public void onAdLeftApplication() {
	        }

	        @Override
	        public void onAdClosed() {
                // Reload before notifying, so the next interstitial is preparing while the
                // listener runs.
                loadAdmob();//告诉谷歌开始请求广告
	        	adClosed();
	        }
	    });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

	private void showCellsAd() {
		// Read later inside the HView callback, so it is kept on the instance.
		isAdmobLoaded = false;
		boolean isShowHView = true;
		if (interstitial != null) {
			if (interstitial.isLoaded() && CellsMsg.getConfig(mContext, "admob", "on").equals("on")){
				isAdmobLoaded = true;
			}
		} else {
			// This load cannot serve the current call; only a later showAd can use it.
			loadAdmob();
		}
		long curTime = System.currentTimeMillis() / 1000;
		if (curTime - showTime >= Integer.parseInt(CellsMsg.getConfig(mContext, "adinterval", intervalTime))) {
			// Before any HView has closed, the "before" quota limits interstitials; afterwards the
			// "after" quota does.
			if (hviewShowNums < 1) {
				if (isAdmobLoaded && admobShowNums < CellsMsg.getNumBeforeHView()) {
					isShowHView = false;
				}
			} else {
				if (isAdmobLoaded && admobShowNums < CellsMsg.getNumAfterHView()) {
					isShowHView = false;
				}
			}
			DrariVio.showHView(mContext, isShowHView, new HViewListener() {

				@Override
				public void onFinish(int statusCode) {
					if (statusCode == HView.CODE_HVIEW_NOT_SHOWED) {
						if (isAdmobLoaded) {
							AdManager.admobShowNums++;
							// The interstitial is only a fallback when HView did not show.
							interstitial.show();
						} else {
							adNotShowed();
						}
					} else if (statusCode == HView.CODE_HVIEW_CLOSED) {
						AdManager.hviewShowNums++;
						// A closed HView starts a new interstitial quota.
						AdManager.admobShowNums = 0;
						adClosed();
					} else {
						adNotShowed();
					}
				}
			});
		} else {
			adNotShowed();
		}
	}

	public static void showAd(Activity context) {
		showAd(context, null);
	}

	public static void showAd(Activity context, AdShowListener l) {
		// Each call replaces the listener; null means no callback.
		getInstance().setContext(context, l);
		getInstance().showCellsAd();
	}

	public static void init(Activity context, String admobid) {
		getInstance().initAdManager(context, admobid);
		getInstance().loadAdmob();
	}

	public static void init(Activity context, String admobid, int adIntervalTime) {
		// Set first; initAdManager does not reset the interval.
		getInstance().setIntervalTime(adIntervalTime);
		init(context, admobid);
	}
}
