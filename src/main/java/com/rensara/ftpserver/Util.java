/*
 * Returns the path of the primary external storage directory as a string.
 */
package com.rensara.ftpserver;

import android.os.Environment;

public class Util {
	public static String getSdDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
