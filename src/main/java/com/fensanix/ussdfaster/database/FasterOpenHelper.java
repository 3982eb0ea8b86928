/*
 * Creates and versions the app's SQLite schema behind one process-wide helper. onCreate builds the
 * carrier, contacts, commands, groups, fields and mru_commands tables and seeds the
 * recent-commands group. When the version rises, onUpgrade drops every user table and runs
 * onCreate again, so stored data is discarded rather than migrated.
 */
package com.fensanix.ussdfaster.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensanix.ussdfaster.R;

import java.util.LinkedList;
import java.util.List;

class FasterOpenHelper extends SQLiteOpenHelper implements Table
{
    static final String DATABASE_NAME = "faster.db";

    private final static int DATABASE_VERSION = 2;

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    private static FasterOpenHelper sInstance;

    private Context mContext;

    /**
     * Keeps the application context rather than the caller's, so the cached instance does not hold
     * an Activity alive; the first caller creates the instance for the process.
     */
    public static FasterOpenHelper getInstance(Context invoker){
        if (sInstance == null){
            sInstance = new FasterOpenHelper(invoker.getApplicationContext());
        }

        return sInstance;
    }


    private FasterOpenHelper(Context invoker) {
        super(invoker, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = invoker;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        execSQLs(db, CarrierTable.CREATE_TABLE);

        // Create a table to store contact display name and number
        String CREATE_CONTACTS = "CREATE TABLE contacts (display_name TEXT, number TEXT, last_update INTEGER);";
        db.execSQL(CREATE_CONTACTS);




        // A second command with the same title for the same carrier is dropped by ON CONFLICT
        // IGNORE instead of raising an error.
        String CREATE_COMMANDS = "CREATE TABLE commands (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, " +
                "template TEXT, group_id INTEGER REFERENCES groups (_id), carrier_id INTEGER REFERENCES carrier (_id)," +
                "UNIQUE (title,carrier_id)" +
                " ON CONFLICT IGNORE" +
                ")";
        db.execSQL(CREATE_COMMANDS);
        execSQLs(db, Groups.CREATE_TABLE);
        // Seeded right after the groups table exists, using the localized title that
        // DbAdapter.getGroupListNoRecent filters on.
        DbAdapter.insertGroup(db, mContext.getString(R.string.title_recent_commands_group));

        String CREATE_FIELDS = "CREATE TABLE fields (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT, description TEXT, tag TEXT, type TEXT, modifiers TEXT," +
                " custom_data TEXT, " +
                "command_id INTEGER, FOREIGN KEY (command_id) REFERENCES commands (_id)" +
                ");";
        db.execSQL(CREATE_FIELDS);

        String CREATE_MRU_ITEMS = "CREATE TABLE mru_commands (title TEXT, template TEXT, last_update INTEGER);";
        db.execSQL(CREATE_MRU_ITEMS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) { //upgrade
            // Every table is dropped and rebuilt at DATABASE_VERSION, so all stored rows are lost.
            removeAllTables(db);
            onCreate(db);
        }
    }

    private static void execSQLs(SQLiteDatabase db, String[] sqls)
    {
        for (String sql : sqls)
        {
            db.execSQL(sql);
        }
    }

    private void removeAllTables(SQLiteDatabase db) {
        String[] projection = new String[]{"name"};
        String selection = "type = ?";
        String[] selectionArgs = new String[]{"table"};

        Cursor cursor = db.query(
                "sqlite_master",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        // Names are collected and the cursor closed before any DROP runs, so sqlite_master is not
        // changed while it is being read.
        List<String> tables = new LinkedList<>();

        while(cursor.moveToNext()) {
            String tableName = cursor.getString(0);
            // sqlite_sequence is SQLite's AUTOINCREMENT bookkeeping and cannot be dropped, and
            // android_metadata holds Android's locale setting, so both are skipped.
            if (!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence")) {
                tables.add(tableName);
            }
        }
        cursor.close();

        for(String table : tables) {
            db.execSQL(DROP_TABLE + table);
        }
    }
}
