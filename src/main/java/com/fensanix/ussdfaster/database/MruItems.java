/*
 * Keeps a bounded most-recently-used list in one table, with subclasses naming the table, columns,
 * row matching and limit. getRecent returns stored items newest first by last_update.
 * registerUsage records a use by trimming old rows and then inserting the item or refreshing its
 * timestamp, all in one transaction.
 */
package com.fensanix.ussdfaster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class MruItems<ItemDataType> implements Table {
    private final FasterOpenHelper helper;

    public MruItems(Context context) {
        helper = FasterOpenHelper.getInstance(context);
    }

    public List<ItemDataType> getRecent() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(getTableName(),
                getProjection(),
                null,
                null,
                null,
                null,
                "last_update DESC");

        List<ItemDataType> result = new ArrayList<ItemDataType>();

        c.moveToFirst();

        while (!c.isAfterLast()) {
            ItemDataType item = getItemFromCursor(c);
            result.add(item);
            c.moveToNext();
        }

        c.close();

        db.close();

        return result;
    }

    public void registerUsage(ItemDataType item) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] fields = getProjection();
        // last_update is appended to the subclass columns so the trim loop can read each row's
        // timestamp.
        String[] proj = new String[fields.length + 1];

        System.arraycopy(fields, 0, proj, 0, fields.length);

        proj[proj.length - 1] = "last_update";

        final String table = getTableName();
        db.beginTransaction();
        try {
            Cursor c = db.query(table,
                    proj,
                    null,
                    null,
                    null,
                    null,
                    "last_update DESC");

            final int colIdxLastUpdate = c.getColumnIndex("last_update");

            // The loop reads at most getMaxItemsCount()-1 rows that are not the item, leaving room
            // for it. Example with a limit of 10 and 12 stored rows, none matching: nine rows are
            // read, min becomes the ninth row's timestamp, rows 10 to 12 are deleted if strictly
            // older, and the insert brings the count back to 10. A matching row does not raise
            // counter, so one extra row is kept and the item is updated instead.
            int min = 0;
            int counter = 0;
            Boolean exists = false;

            c.moveToFirst();

            // Find the oldest timestamp still kept within the limit
            while (!c.isAfterLast() && counter < (getMaxItemsCount() - 1)) {
                min = c.getInt(colIdxLastUpdate);
                if (isCurrent(c, item)) {
                    exists = true;
                } else {
                    counter++;
                }
                c.moveToNext();
            }

            c.close();

            // On an empty table min stays 0 and nothing is deleted.
            db.delete(table, "last_update<?", new String[]{Integer.toString(min)});

            ContentValues vals = createContentValues(item);

            // Stored in seconds since the epoch.
            vals.put("last_update", new Date().getTime() / 1000);

            if (exists) {
                db.update(table, vals, getWhereClause(), getWhereArgs(item));
            } else {
                db.insert(table, null, vals);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    protected abstract ContentValues createContentValues(ItemDataType item);

    protected abstract ItemDataType getItemFromCursor(Cursor c);

    protected abstract int getMaxItemsCount();

    protected abstract String[] getProjection();

    protected abstract String getTableName();

    protected abstract String[] getWhereArgs(ItemDataType item);

    protected abstract String getWhereClause();

    protected abstract Boolean isCurrent(Cursor c, ItemDataType item);
}
