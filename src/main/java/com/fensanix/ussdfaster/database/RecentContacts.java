/*
 * Adapts contact name and number pairs to the generic recent-items storage in MruItems. It
 * supplies the table name, the column projection, the row mapping, a lookup by number and a cap of
 * five entries.
 */
package com.fensanix.ussdfaster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class RecentContacts extends MruItems<ContactInfo> implements Table.RecentContacts{

    /**
     * Returned by getMaxItemsCount as the entry limit handed to the base class.
     */
    private static final int MAX_TO_SAVE = 5;

    public RecentContacts(Context context) {
        super(context);
    }

    @Override
    protected ContentValues createContentValues(ContactInfo ci) {

        ContentValues vals=new ContentValues();

        vals.put(Columns.DISPLAY_NAME, ci.DisplayName);
        vals.put(Columns.NUMBER, ci.Number);
        return vals;

    }

    @Override
    protected ContactInfo getItemFromCursor(Cursor c) {
        // Column indexes follow getProjection: 0 is the display name and 1 is the number.
        return new ContactInfo(c.getString(0), c.getString(1));
    }

    @Override
    protected int getMaxItemsCount() {
        return MAX_TO_SAVE;
    }

    @Override
    protected String[] getProjection() {
        return new String[]{
                Columns.DISPLAY_NAME,
                Columns.NUMBER
        };
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String[] getWhereArgs(ContactInfo item) {
        // Binds the number to the single placeholder of getWhereClause, so a row is matched by
        // number alone.
        return new String[]{item.Number};
    }

    @Override
    protected String getWhereClause() {
        return Columns.NUMBER+"=?";
    }

    @Override
    protected Boolean isCurrent(Cursor c, ContactInfo ci) {
        // Column 1 is the number in projection order, and the comparison ignores letter case.
        String num=c.getString(1);
        return num.equalsIgnoreCase(ci.Number);
    }
}
