/*
 * Browses local items for a carrier file. The path field is prefilled only with a stored path that
 * is not remote; a null or remote path leaves it empty.
 */
package com.fensanix.ussdfaster.ui.carrierimport;

import com.fensanix.ussdfaster.fileitems.BaseListItem;
import com.fensanix.ussdfaster.fileitems.FileListItem;

public class FileSelectorFragment extends BaseFileSelectorFragment {
    @Override
    protected BaseListItem getListItem(String path) {
        return FileListItem.createForPath(path);
    }

    @Override
    protected String getInitPath(String path) {
        return path==null || BaseListItem.isRemoteFile(path)?"":path;
    }
}
