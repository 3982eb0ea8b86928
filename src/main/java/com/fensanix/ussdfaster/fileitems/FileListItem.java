/*
 * Wraps a local java.io.File as a browsable list item. createForPath opens the folder that
 * contains a given path. It falls back to external storage when mounted, or to the filesystem
 * root, when the path is remote, has no parent folder, or fails. getChildren lists the folder's
 * entries and getParent walks upward until the root's null parent ends the chain.
 */
package com.fensanix.ussdfaster.fileitems;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileListItem extends BaseListItem {

	private File file;

	/**
	 * Creates instance being related to passed file path
	 * @param file path
	 * @return returns instance of FileListItem
	 * Never returns null
	 * */
	public static FileListItem createForPath(String path) {
		File containingFolder = null;
		if (!isRemoteFile(path)) {
			try {
				// getParentFile returns null for a bare name such as "a.json", which sends the
				// caller to the home folder instead.
				containingFolder = new File(path).getParentFile();
			} catch (Exception e) {
			}
		}
		return containingFolder == null ? getHomeFile() : new FileListItem(containingFolder);
	}

	private FileListItem(File file) {
		this.file = file;

	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public BaseListItem getParent() {
		File parentFile = file.getParentFile();
		return parentFile == null ? null : new FileListItem(parentFile);
	}

	@Override
	public String getPath() {
		return file.getPath();
	}

	@Override
	public Boolean isFolder() {
		return file.isDirectory();
	}

	@Override
	protected List<BaseListItem> getChildren() {
		File[] files = file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				// Hidden entries are skipped, and only entries that are plain files or directories
				// are kept.
				return !pathname.isHidden() && (pathname.isFile() || pathname.isDirectory());
			}
		});
		List<BaseListItem> items = new ArrayList<BaseListItem>();
		// listFiles returns null for a non-directory or on an I/O error; an empty list is returned
		// then.
		if (files != null) {
			for(File file : files) {
				items.add(new FileListItem(file));
			}
		}
		return items;
	}

	@Override
	public BaseListItem getHome() {
		return getHomeFile();
	}
	
	private static FileListItem getHomeFile() {
		File root;
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			root = Environment.getExternalStorageDirectory();
		} else {
			root = new File("/");
		}
		return new FileListItem(root);
	}
}
