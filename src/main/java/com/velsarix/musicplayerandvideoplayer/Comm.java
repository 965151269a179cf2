/*
 * Keeps a shared static list of recently used paths and offers helpers for file names, sizes and
 * dates. initPathList replaces the in-memory list with the pipe-separated string saved in private
 * preferences. addPathList and delPathList change only the list in memory, so setPathList must run
 * afterwards to save the change; clearPathList empties the list and saves in one call. Media-type
 * checks are passed on to FileUtils.
 */
package com.velsarix.musicplayerandvideoplayer;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Comm {
	private static String ANDROID_SECURE = "/mnt/sdcard/.android_secure";
	public static List<String> filePathList = new ArrayList<String>();

	public static void initPathList(Context context){
		filePathList.clear();
		SharedPreferences sp = context.getSharedPreferences("recently_pathlist", Context.MODE_PRIVATE);
		String path_list = sp.getString("pathlist", "");
		// An empty saved string means nothing is stored, and the check keeps split from producing
		// a single empty path.
		if(!path_list.equals("")){
			String []path = path_list.split("\\|");
			for(int i=0; i<path.length; i++){
				File f = new File(path[i]);
				if(f!=null){
					filePathList.add(path[i]);
				}
			}
		}
	}
	
	public static void addPathList(String strPath){
		// The newest path goes first and entries past 30 are cut from the end, so a 31st add drops
		// the oldest; duplicates are kept.
		filePathList.add(0, strPath);
		while(filePathList.size()>30){
			filePathList.remove(filePathList.size()-1);
		}
	}
	
	public static void delPathList(String strPath){
		for(int i=0; i<filePathList.size(); i++){
			if(strPath.equals(filePathList.get(i))){
				filePathList.remove(i);
				// Stepping back re-checks the element that shifted into slot i, so adjacent
				// duplicates are all removed.
				i--;
			}
		}
	}
	
	public static void clearPathList(Context context){
		filePathList.clear();
		setPathList(context);
	}
	
	public static void setPathList(Context context){
		SharedPreferences sp = context.getSharedPreferences("recently_pathlist", Context.MODE_PRIVATE);
		String path_list = "";
		for(int i=0; i<filePathList.size(); i++){
			if(i != 0){
				path_list = path_list +"|";
				
			}
			path_list = path_list+filePathList.get(i);
		}
		// commit writes the preferences synchronously before returning.
		sp.edit().putString("pathlist", path_list).commit();
	}
	
	public static boolean isVideoOrAudio(String fileName){
		return FileUtils.isVideoOrAudio(fileName);
	}
	public static boolean isAudio(String fileName){
		return FileUtils.isAudio(fileName);
	}
	
	
	/**
	 * Joins the date and time in the formats set for the context's locale and user settings.
	 */
	public static String formatDateString(Context context, long time) {
	    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
	    DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
	    Date date = new Date(time);
	    return dateFormat.format(date) + " " + timeFormat.format(date);
	}
	
	/**
	 * For example, 1536 gives "1.5 KB" and 157286400 gives "150 MB"; above 100 the decimal is
	 * dropped, and anything under 1024 prints as bytes.
	 */
	public static String convertStorage(long size) {

        String ret = "";
        // binary units
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);

        if (size >= gb) {
            float f = (float) size / gb;
            ret = String.format("%.1f GB", f);
        } else if (size >= mb) {
            float f = (float) size / mb;
            ret = String.format((f > 100) ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            ret = String.format((f > 100) ? "%.0f KB" : "%.1f KB", f);
        } else
            ret = String.format("%d B", size);

        return ret;
    }
	
	
	public static boolean isNormalFile(String fullName) {
        return !fullName.equals(ANDROID_SECURE);
    }
	
	/**
	 * 根据文件名，得到后缀名
	 */
	public static String getExtFromFilename(String filename) {
		// lastIndexOf takes the last dot, so "a.tar.gz" yields "gz", and a trailing dot yields "".
		int dotPosition = filename.lastIndexOf('.');
		if (dotPosition != -1) {
			return filename.substring(dotPosition + 1, filename.length());
		}
		return "";
	}
	
	/**
	 * 根据文件名，得到不带后缀的名字
	 */
	public static String getNameFromFilename(String filename) {
		// "a.tar.gz" gives "a.tar", and ".nomedia" gives an empty name.
		int dotPosition = filename.lastIndexOf('.');
		if (dotPosition != -1) {
			return filename.substring(0, dotPosition);
		}
		return filename;
	}
}
