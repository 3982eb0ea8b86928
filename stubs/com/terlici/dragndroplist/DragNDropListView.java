// Stand-in for the drag-and-drop list library, which no registry serves: written for this
// project from its callers, with only what they use.
package com.terlici.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged by their handle: a press on a row's handle picks the row up,
 * and releasing it over another row hands both positions to the adapter's onItemDrop.
 */
public class DragNDropListView extends ListView {

    private DragNDropAdapter mAdapter;
    private int mDragFrom = INVALID_POSITION;

    public DragNDropListView(Context context) {
        super(context);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragNDropAdapter(DragNDropAdapter adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = pointToPosition(x, y);
                if (mAdapter != null && position != INVALID_POSITION && isOnHandle(position, x, y)) {
                    mDragFrom = position;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragFrom != INVALID_POSITION) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragFrom != INVALID_POSITION) {
                    int to = pointToPosition(x, y);
                    if (to == INVALID_POSITION) {
                        // Released above or below the rows: the first or the last place.
                        to = y < 0 ? 0 : getCount() - 1;
                    }
                    int from = mDragFrom;
                    mDragFrom = INVALID_POSITION;
                    if (to != from) {
                        mAdapter.onItemDrop(from, to);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragFrom = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnHandle(int position, int x, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(mAdapter.getDragHandler());
        if (handle == null) {
            return false;
        }
        Rect bounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        offsetDescendantRectToMyCoords(handle, bounds);
        return bounds.contains(x, y);
    }
}
