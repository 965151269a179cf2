package com.velsarix.musicplayerandvideoplayer;

import java.io.File;

public class FileItem {

	/**
	 * Defaults describe an empty directory entry, with fileId -1 and empty strings instead of
	 * null.
	 */
	public FileItem() {
		filePath = "";
		fileName = "";
		isDir = true;
		iCount = 0;
		ModifiedDate = 0;
		fileSize = 0;
		fileId = -1;
		tmpFileSize = 0;
		status = 0;
		thumbPath = "";
		mimeType = "";
		titleKey = "";
	}

	/**
	 * Leaves isDir false, fileId 0, and mimeType and titleKey null. Callers must set these fields
	 * themselves.
	 */
	public FileItem(File file) {
		fileName = file.getName();
		filePath = file.getAbsolutePath();
		ModifiedDate = file.lastModified();
		fileSize = file.length();
		thumbPath = "";
	}

	public FileItem(String strPath, String mimeType) {
		this(new File(strPath));
		this.mimeType = mimeType;
	}

	/**
	 * The absolute path to the file or directory on the filesystem.
	 */
	public String filePath;

	/**
	 * The name of the file or directory.
	 */
	public String fileName;

	/**
	 * Is file or a directory
	 */
	public boolean isDir;

	/**
	 * The number of file in the dir
	 */
	public int iCount;

	public long ModifiedDate;

	public long fileSize;

	public long fileId;

	public long tmpFileSize;

	public int status;

	public String thumbPath;

	public String mimeType;

	public String titleKey;
}
