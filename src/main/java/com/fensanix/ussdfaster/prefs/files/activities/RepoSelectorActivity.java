/*
 * Web variant of the carrier file chooser: it browses the remote folder listing and starts the box
 * empty unless the stored path is a URL.
 */
package com.fensanix.ussdfaster.prefs.files.activities;

import com.fensanix.ussdfaster.prefs.files.BaseListItem;
import com.fensanix.ussdfaster.prefs.files.RemoteListItem;

public class RepoSelectorActivity extends BaseFileSelectorActivity {

	@Override
	protected String getInitPath(String path) {
		return path==null || !BaseListItem.isRemoteFile(path) ? "" : path;
	}

	@Override
	protected BaseListItem getListItem(String carrierPath) {
		return RemoteListItem.createForPath(carrierPath);
	}

}
