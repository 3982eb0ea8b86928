/*
 * Stores recently used commands in the mru_commands table, at most ten of them. Each command is
 * identified by its template, which is saved in the request column; MruItems does the ordering and
 * trimming.
 */
package com.fensanix.ussdfaster.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fensanix.ussdfaster.entities.Command;

public class MruCommands extends MruItems<Command> {
	static final String TABLE = "mru_commands";
	static final String TITLE = "title";
	static final String REQUEST = "request";
	private static final int MAX_TO_SAVE = 10;
	public MruCommands(Context context) {
		super(context);
	}

	@Override
	protected ContentValues createContentValues(Command cmd) {
        ContentValues vals = new ContentValues();
        vals.put(TITLE, cmd.getTitle());
        vals.put(REQUEST, cmd.getTemplate());
        return vals;
	}

	@Override
	protected Command getItemFromCursor(Cursor c) {
		// Columns are read by position, so indexes 0 and 1 must follow the order in getProjection:
		// title, then request.
		String title = c.getString(0);
		String request = c.getString(1);
		// Only title and request are stored, so the request fills both middle arguments and the
		// last one is the constant 1L.
		return new Command(title, request, request, 1L);
	}

	@Override
	protected int getMaxItemsCount() {
		return MAX_TO_SAVE;
	}

	@Override
	protected String[] getProjection() {
		return new String[] {TITLE, REQUEST};
	}

	@Override
	protected String getTableName() {
		return TABLE;
	}

	@Override
	protected String[] getWhereArgs(Command item) {
		return new String[] {item.getTemplate()};
	}

	@Override
	protected String getWhereClause() {
		return REQUEST + "=?";
	}

	@Override
	protected Boolean isCurrent(Cursor c, Command item) {
		String request = c.getString(1);
		return request.equalsIgnoreCase(item.getTemplate());
	}

}
