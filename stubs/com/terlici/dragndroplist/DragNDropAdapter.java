// Stand-in for the drag-and-drop list library, which no registry serves: written for this
// project from its callers, with only what they use.
package com.terlici.dragndroplist;

import android.widget.ListAdapter;

/**
 * The adapter a DragNDropListView takes: it names the id of the drag handle in its rows and moves
 * its item when a row is dropped.
 */
public interface DragNDropAdapter extends ListAdapter {

    int getDragHandler();

    void onItemDrop(int startPosition, int endPosition);
}
