/*
 * Main screen: a five-page ViewPager with a TitlePageIndicator, filled by an anonymous
 * MainFragmentAdapter subclass. The page-change listener toggles two toolbar buttons: scan shows
 * only on page 1, and delete shows only on page 2 while its recent list is non-empty. Delete
 * clears the stored path list and refreshes the shown SDCardFragment. Scan empties
 * VideoListFragment's static list and cached preference, then starts VideoScannerService over the
 * known storages. Back on page 0 is offered to the page's fragment first; otherwise Rate's quit
 * prompt runs. shownFragment() finds the live page fragment by its pager tag.
 */
package com.velsarix.musicplayerandvideoplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensara.ftpserver.TransferFragment;
import com.velsarix.musicplayerandvideoplayer.service.VideoScannerService;
import com.drarivio.CellsView;
import com.drarivio.DrariVio;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import rate.mobcells.Rate;
import rate.mobcells.ShareDialog;

public class MainActivity extends FragmentActivity {


    private CellsView cellsView;
    /**
     * Static, so it holds the button of the most recently created MainActivity.
     */
    public static ImageView mDeleteBtn;
    public ImageView mScanBtn;
    public FileDownloadHelper mFileDownload;
    /**
     * This one instance is returned by getItem for page 4. Its mDownloadHandler is handed to
     * FileDownloadHelper, so download events reach that fragment.
     */
    private DownloadFragment mDownload = new DownloadFragment();

    MainFragmentAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);
        if(cellsView == null){
            cellsView = new CellsView(this);
            // CellsView is added into the gift_area container of the main layout. The same view is
            // later passed to DrariVio.onResume.
            LinearLayout giftArea = (LinearLayout) findViewById(R.id.gift_area);
            giftArea.addView(cellsView);
        }

        mDeleteBtn = (ImageView) findViewById(R.id.delete_btn);
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Comm.clearPathList(MainActivity.this);
                // The cast relies on the button being set visible only while page 2 is selected,
                // and getItem fills page 2 with SDCardFragment.newInstance(2).
                SDCardFragment f = (SDCardFragment) shownFragment();
                f.refreshRecentlyList();
                if(f.getRecentlyListSize() > 0){
                    mDeleteBtn.setVisibility(View.VISIBLE);
                }else{
                    mDeleteBtn.setVisibility(View.GONE);
                }
            }
        });

        mScanBtn = (ImageView) findViewById(R.id.scan_btn);
        mScanBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The list reset is done only when the video page's progress view exists. The list
                // is emptied and the cached "video_list" in mefree_videos is blanked; commit()
                // writes synchronously before the service starts.
                if(VideoListFragment.mProgress != null){
                    VideoListFragment.mProgress.setVisibility(View.VISIBLE);

                    if(VideoListFragment.mAdapter != null){
                        VideoListFragment.mAdapter.clear();
                        VideoListFragment.mAdapter.notifyDataSetChanged();
                    }
                    SharedPreferences sp = VideoPlayerApplication.getContext().
                            getSharedPreferences("mefree_videos", Context.MODE_PRIVATE);
                    sp.edit().putString("video_list", "").commit();
                }

                // Storages are joined with a trailing separator, e.g. ["/a", "/b"] gives
                // "/a;;;/b;;;". With no known storages no scan is started.
                if(VideoListFragment.mDevStorages != null && VideoListFragment.mDevStorages.size() > 0){
                    String cards = "";
                    for(int i = 0; i < VideoListFragment.mDevStorages.size(); i++){
                        cards += VideoListFragment.mDevStorages.get(i) + ";;;";
                    }
                    getApplicationContext().startService(new Intent(getApplicationContext(), VideoScannerService.class)
                            .putExtra("scan_directory", cards));
                }
            }
        });

        mFileDownload = new FileDownloadHelper(mDownload.mDownloadHandler);
        // Position 0 and 2 give SDCardFragment.newInstance(position), 1 gives VideoListFragment, 3
        // gives TransferFragment, and 4 gives the shared mDownload. FragmentPagerAdapter calls
        // getItem only when no fragment with that page's tag exists yet.
        mAdapter = new MainFragmentAdapter(getSupportFragmentManager(), this){

            @Override
            public Fragment getItem(int position) {
                Fragment result = null;
                switch(position){
                    case 1:
                        result = new VideoListFragment();
                        break;
                    case 3:
                        result = TransferFragment.newInstance();
                        break;
                    case 4:
                        result = mDownload;
                        break;
                    default:
                        result = SDCardFragment.newInstance(position);
                        break;
                }
                return result;
            }
        };
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // Page 2 hides scan and shows delete only if the refreshed recent list has entries;
            // page 1 shows scan; every other page hides both.
            @Override
            public void onPageSelected(int position) {
                if(position == 2){
                    mScanBtn.setVisibility(View.GONE);
                    SDCardFragment f = (SDCardFragment) shownFragment();
                    f.refreshRecentlyList();
                    if(f.getRecentlyListSize() > 0){
                        mDeleteBtn.setVisibility(View.VISIBLE);
                    }else{
                        mDeleteBtn.setVisibility(View.GONE);
                    }
                }else{
                    mDeleteBtn.setVisibility(View.GONE);
                    if(position == 1){
                        mScanBtn.setVisibility(View.VISIBLE);
                    }else{
                        mScanBtn.setVisibility(View.GONE);
                    }
                }
            }
        });

        ShareDialog.show(this,200L);
    }

    @Override
    public void onResume(){
        super.onResume();
        DrariVio.onResume(this,cellsView);
        MobclickAgent.onResume(this); // 统计SDK
    }

    @Override
    public void onPause(){
        super.onPause();
        DrariVio.onPause(this);
        MobclickAgent.onPause(this); // 统计SDK
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Returning true means the fragment handled Back, which suppresses the quit prompt.
     */
    public static interface IBackPressedListener{
        public boolean onBack();
    }

    @Override
    public void onBackPressed(){
        // Only page 0's fragment is asked; it must implement IBackPressedListener or the cast
        // throws ClassCastException.
        if(mPager.getCurrentItem() == 0){
            IBackPressedListener backPressedListener = (IBackPressedListener)shownFragment();
            if(backPressedListener.onBack()) return;
        }
        Rate.showQuitRate(this);
    }

    // the page the pager shows (restored with the activity), not a new one from getItem
    private Fragment shownFragment(){
        // This is the tag FragmentPagerAdapter gives a page when the item id equals the position,
        // e.g. page 2 gives "android:switcher:<pager id>:2". The lookup returns null if that
        // page's fragment has not been added yet.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + mPager.getCurrentItem());
    }

}
