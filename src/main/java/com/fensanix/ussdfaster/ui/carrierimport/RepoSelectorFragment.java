/*
 * Browses remote items for a carrier file. The path field is prefilled only with a stored remote
 * path; a null or local path leaves it empty.
 */
package com.fensanix.ussdfaster.ui.carrierimport;

import com.fensanix.ussdfaster.fileitems.BaseListItem;
import com.fensanix.ussdfaster.fileitems.RemoteListItem;

public class RepoSelectorFragment extends BaseFileSelectorFragment {
    @Override
    protected BaseListItem getListItem(String path) {
        return RemoteListItem.createForPath(path);
    }

    @Override
    protected String getInitPath(String path) {
        return path==null || !BaseListItem.isRemoteFile(path)?"":path;
    }
}
