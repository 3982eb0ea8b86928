/*
 * Supplies the mru_commands table, its title and template columns and a limit to the generic
 * MruItems logic, identifying a command by its template.
 */
package com.fensanix.ussdfaster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fensanix.ussdfaster.entities.Command;

public class MruCommands extends MruItems<Command> implements Table.MruCommands {
    /**
     * Number of rows left in mru_commands after each registerUsage.
     */
    private static final int MAX_TO_SAVE = 10;

    public MruCommands(Context context) {
        super(context);
    }

    @Override
    protected ContentValues createContentValues(Command cmd) {
        ContentValues vals = new ContentValues();

        vals.put("title", cmd.getTitle());
        vals.put("template", cmd.getTemplate());

        return vals;
    }

    @Override
    protected Command getItemFromCursor(Cursor c) {
        // Reads by position, so it relies on getProjection listing title before template.
        String title = c.getString(0);
        String request = c.getString(1);

        return new Command(title, request, request, 1L);
    }

    @Override
    protected int getMaxItemsCount() {
        return MAX_TO_SAVE;
    }

    @Override
    protected String[] getProjection() {
        return new String[]{"title", "template"};
    }

    @Override
    protected String getTableName() {
        return "mru_commands";
    }

    @Override
    protected String[] getWhereArgs(Command item) {
        return new String[]{item.getTemplate()};
    }

    @Override
    protected String getWhereClause() {
        return "template=?";
    }

    /**
     * Matches a stored row to the command by template ignoring case; MruItems then updates that
     * row through getWhereClause and getWhereArgs.
     */
    @Override
    protected Boolean isCurrent(Cursor c, Command item) {
        String request = c.getString(1);
        return request.equalsIgnoreCase(item.getTemplate());
    }
}
