/*
 * Backs a drag-and-drop list of a template's fields and labels each row through
 * FieldHandler.getTypeLabel. The adapter works on the caller's list directly, so a drop reorders
 * that same list, which getEditedFieldsList then returns. Once the order has changed, a broadcast
 * tells any listener for the refresh action to rebuild from it.
 */
package com.fensanix.ussdfaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.fieldhandlers.FieldHandler;
import com.terlici.dragndroplist.DragNDropAdapter;

import java.util.List;

/**
 * The parts of a template, one row each with its type label and a drag handle. A drop moves the
 * part within the list and asks TemplateEditor to rebuild the template text.
 */
public class DragNDropTemplateAdapter extends BaseAdapter implements DragNDropAdapter {

    private final Context mContext;
    /**
     * Not copied: onItemDrop changes it in place, so it must be a modifiable list.
     */
    private List<Field> mFields;

    public DragNDropTemplateAdapter(Context context, List<Field> fields) {
        mContext = context;
        mFields = fields;
    }

    public List<Field> getEditedFieldsList() {
        return mFields;
    }

    public void updateFields(List<Field> fields) {
        mFields = fields;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFields.size();
    }

    @Override
    public Field getItem(int position) {
        return mFields.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.drag_template_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.tvFieldLabel))
                .setText(FieldHandler.getTypeLabel(mContext, getItem(position)));
        return view;
    }

    @Override
    public int getDragHandler() {
        // The view id inside drag_template_item that the drag list treats as the grab area, so the
        // row layout inflated in getView must contain it.
        return R.id.dragHandle;
    }

    @Override
    public void onItemDrop(int startPosition, int endPosition) {
        // Remove, then insert at the end position in the shortened list: dragging 0 to 2 in
        // [A,B,C] removes A to give [B,C], then inserts it to give [B,C,A].
        mFields.add(endPosition, mFields.remove(startPosition));
        notifyDataSetChanged();
        // Sent after the list is reordered, so a receiver reading getEditedFieldsList already sees
        // the new order.
        mContext.sendBroadcast(new Intent("com.fensanix.ussdfaster.ui.refresh.template.ACTION"));
    }
}
