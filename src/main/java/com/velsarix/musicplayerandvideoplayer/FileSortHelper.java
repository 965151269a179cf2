/*
 * Builds a comparator that puts directories before files and orders each group by name ignoring
 * case, so "b" sorts after "A".
 */
package com.velsarix.musicplayerandvideoplayer;

import java.util.Comparator;

public class FileSortHelper {
	public enum SortMethod { name }

	private SortMethod mSort = SortMethod.name;

	public void setSortMethod(SortMethod s) {
		mSort = s;
	}

	public Comparator<FileItem> getComparator() {
		return new Comparator<FileItem>() {
			@Override
			public int compare(FileItem a, FileItem b) {
				if (a.isDir != b.isDir) {
					return a.isDir ? -1 : 1;
				}
				return a.fileName.compareToIgnoreCase(b.fileName);
			}
		};
	}
}
