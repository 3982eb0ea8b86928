/*
 * Stores recently used contacts in the contacts table, five at most, with the phone number as the
 * identity MruItems uses to find and update an existing row.
 */
package com.fensanix.ussdfaster.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class RecentContacts extends MruItems<ContactInfo> {
	static final String TABLE = "contacts";
	static final String DISPLAY_NAME = "display_name";
	static final String NUMBER = "number";
	private static final int MAX_TO_SAVE = 5;
	public RecentContacts(Context context) {
		super(context);
	}
	@Override
	protected ContentValues createContentValues(ContactInfo ci) {
        ContentValues vals = new ContentValues();
        vals.put(DISPLAY_NAME, ci.DisplayName);
        vals.put(NUMBER, ci.Number);
        return vals;
	}
	@Override
	protected ContactInfo getItemFromCursor(Cursor c) {
        // Reads by position, so display name must stay first and number second in getProjection.
        return new ContactInfo(c.getString(0), c.getString(1));
	}
	@Override
	protected int getMaxItemsCount() {
		return MAX_TO_SAVE;
	}

	@Override
	protected String[] getProjection() {
		return new String[] {DISPLAY_NAME, NUMBER};
	}

	@Override
	protected String getTableName() {
		return TABLE;
	}

	@Override
	protected String[] getWhereArgs(ContactInfo item) {
		// A contact whose number is already stored but whose display name is new updates the
		// stored name instead of adding a row.
		return new String[] {item.Number};
	}

	@Override
	protected String getWhereClause() {
		return NUMBER + "=?";
	}

	@Override
	protected Boolean isCurrent(Cursor c, ContactInfo ci) {
		String num = c.getString(1);
        return num.equalsIgnoreCase(ci.Number);
	}
}
