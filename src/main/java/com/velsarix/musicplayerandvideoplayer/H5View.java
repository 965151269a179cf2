/*
 * Splash screen: after a delay read from the "loadingtime" config key, it asks AdManager to show
 * an ad, and when the listener reports that the show has finished, jump() opens MainActivity. Back
 * presses are ignored until then.
 */
package com.velsarix.musicplayerandvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.drarivio.CellsMsg;
import com.drarivio.DrariVio;

public class H5View extends Activity{
	@Override  
	  public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    AdManager.init(this,"YOUR_AD_UNIT_ID");
        DrariVio.init(this, "YOUR_DRARIVIO_APP_KEY");
		// The delay is in milliseconds, with "2000" passed as the fallback. A non-numeric config
		// value would make parseInt throw inside onCreate.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				 AdManager.showAd(H5View.this, new AdManager.AdShowListener() {
					 
			            @Override
			            public void showFinish(int showCode) {
			                // 这里可以进行切换界面，做其他的事。
			                jump();
			            }
			        });
				
			}
		}, Integer.parseInt(CellsMsg.getConfig(this,
				"loadingtime", "2000")));
	  }  
	//广告显示结束后跳转到主界面
	public void jump(){
		Intent intent = new Intent();
		intent.setClass(H5View.this, MainActivity.class);
		startActivity(intent);
		// finish() drops the splash from the back stack, so Back from MainActivity does not return
		// here.
		finish();
	}
	@Override
	public void onBackPressed() {}
}
