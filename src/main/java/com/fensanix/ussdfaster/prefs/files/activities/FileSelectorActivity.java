/*
 * Local variant of the carrier file chooser: it browses the device's files and starts the box
 * empty when the stored path is null or a URL.
 */
package com.fensanix.ussdfaster.prefs.files.activities;

import com.fensanix.ussdfaster.prefs.files.BaseListItem;
import com.fensanix.ussdfaster.prefs.files.FileListItem;

public class FileSelectorActivity extends BaseFileSelectorActivity{
	@Override
	protected String getInitPath(String path) {
		return path==null || BaseListItem.isRemoteFile(path) ? "" : path;
	}

	@Override
	protected BaseListItem getListItem(String carrierPath) {
		return FileListItem.createForPath(carrierPath);
	}
}
