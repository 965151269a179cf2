/*
 * Classifies media files against fixed audio and video lists. It uses the lower-cased extension of
 * the last path segment, with any query string removed. Also offers path, size and MD5 helpers.
 */
package com.velsarix.musicplayerandvideoplayer;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileUtils {
	private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "wma", "aac", "ogg", "flac", "m4a", "amr", "ape", "mid");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "flv", "wmv", "rmvb", "rm", "mpg", "mpeg", "m4v", "ts", "webm");

	private static String getExt(String name) {
		// Locale.US keeps lower-casing independent of the device language.
		return Comm.getExtFromFilename(getUrlFileFullName(name)).toLowerCase(Locale.US);
	}

	public static boolean isAudio(String name) {
		return AUDIO.contains(getExt(name));
	}

	public static boolean isVideoOrAudio(String name) {
		return VIDEO.contains(getExt(name)) || isAudio(name);
	}

	public static String getUrlFileFullName(String url) {
		// lastIndexOf gives -1 when there is no slash, so the whole string is kept; "a/b.mp4?x=1"
		// gives "b.mp4".
		String name = url.substring(url.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		return q == -1 ? name : name.substring(0, q);
	}

	public static String getFilePathWithoutName(String path) {
		// Keeps the trailing slash; a path with no slash gives an empty string.
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	public static String showFileSize(long size) {
		return Comm.convertStorage(size);
	}

	public static String getMD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// Masking with 0xff avoids sign extension, so each byte gives exactly two hex
				// digits and the result has 32 lowercase characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every Java platform is required to support MD5 and UTF-8, so the checked exceptions
			// are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
