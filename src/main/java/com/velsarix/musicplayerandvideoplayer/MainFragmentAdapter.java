/*
 * Base pager adapter: five titles from string resources fix the page count and titles. Its own
 * getItem gives TransferFragment at position 3 and SDCardFragment otherwise; MainActivity's
 * subclass replaces that mapping.
 */
package com.velsarix.musicplayerandvideoplayer;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rensara.ftpserver.TransferFragment;

class MainFragmentAdapter extends FragmentPagerAdapter{

    private Context context;
    private int mCount = 0;
    /**
     * The array order matches page positions 0–4, so each title labels the page at its index.
     */
    protected String[] CONTENT;

    public MainFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        CONTENT = new String[] {
                context.getString(R.string.title_sdcard),
                context.getString(R.string.title_video),
                context.getString(R.string.title_recent),
                context.getString(R.string.title_transfer),
                context.getString(R.string.title_download)
        };
        // The count is fixed at construction as the number of titles, here 5.
        mCount = CONTENT.length;
    }

    @Override
    public Fragment getItem(int position) {
        return (position == 3) ? TransferFragment.newInstance() : SDCardFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index in range, e.g. position 7 gives title 2 (recent).
        return CONTENT[position % CONTENT.length];
    }

}
