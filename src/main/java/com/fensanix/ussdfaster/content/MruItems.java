/*
 * Keeps a bounded most-recently-used list in one SQLite table, with subclasses supplying the
 * table, columns, row mapping and item matching. getRecent returns all rows newest first.
 * registerUsage trims older rows and then updates or inserts the item with the current time, all
 * in one transaction, so a failure rolls the table back.
 */
package com.fensanix.ussdfaster.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class MruItems<ItemDataType> {
	static final String LAST_UPDATE = "last_update";
	private final FasterOpenHelper helper;
	protected abstract String getTableName();
	protected abstract ItemDataType getItemFromCursor(Cursor c);
	protected abstract String[] getProjection();
	protected abstract ContentValues createContentValues(ItemDataType item);
	protected abstract String getWhereClause();
	protected abstract String[] getWhereArgs(ItemDataType item);
	protected abstract Boolean isCurrent(Cursor c, ItemDataType item);
	protected abstract int getMaxItemsCount();

	public MruItems(Context context) {
		helper = new FasterOpenHelper(context);
	}
	
    public List<ItemDataType> getRecent() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(getTableName(), getProjection(), 
                null, null, null, null, LAST_UPDATE + " DESC");

        List<ItemDataType> result = new ArrayList<ItemDataType>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
        	ItemDataType item = getItemFromCursor(c);
            result.add(item);
            c.moveToNext();
        }
        c.close();
        return result; 
    }
    
    public void registerUsage(ItemDataType item) {
        SQLiteDatabase db = helper.getWritableDatabase();         
        String[] fields = getProjection();
        
        // last_update goes after the subclass columns, so positional reads at 0 and 1 still hit
        // the subclass columns.
        String[] proj = new String[fields.length + 1];      
        System.arraycopy(fields, 0, proj, 0, fields.length);        
        proj[proj.length - 1] = LAST_UPDATE;      
        String table = getTableName();
        
        db.beginTransaction();
        try {
        
            Cursor c =  db.query(table, proj, null, null, null, 
                                                   null, LAST_UPDATE + " DESC");   
            int colIdxLastUpdate = c.getColumnIndex(LAST_UPDATE);            
            int i = 0;
            int min = 0;
            Boolean exists = false;        
            c.moveToFirst();
            // Newest first, up to getMaxItemsCount() - 1 non-matching rows are counted; a matching
            // row is flagged but not counted, and min ends as the last visited row's time. With a
            // limit of 5 and unmatched rows at 600, 500, 400, 300, 200, 100, the walk stops after
            // 300.
            while (!c.isAfterLast() && i < getMaxItemsCount() - 1) {             
                min = c.getInt(colIdxLastUpdate);                 
                if (isCurrent(c, item)) {
                    exists = true;
                } else {
                    i++;
                }
                c.moveToNext();
            }
            c.close();
            
            // Rows older than min are removed, so in the example 200 and 100 go and the new row
            // makes five. Rows sharing min's second stay, and on an empty table min stays 0, so
            // nothing is removed.
            db.delete(table, LAST_UPDATE + "<?", new String[] {Integer.toString(min)});
            
            ContentValues vals = createContentValues(item);
            vals.put(LAST_UPDATE, new Date().getTime()/1000);
            if (exists) {
                db.update(table, vals, getWhereClause(), getWhereArgs(item));
            } else {
                 db.insert(table, null, vals);
            }   
            
            db.setTransactionSuccessful();
            
        } finally {
            db.endTransaction();
        }
    } 
}
