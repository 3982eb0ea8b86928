/*
 * Creates the SQLite database behind the recently-used lists. It has one table for contacts and
 * one for commands, each with two text columns and an integer last-update time that MruItems sorts
 * and trims by.
 */
package com.fensanix.ussdfaster.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class FasterOpenHelper extends SQLiteOpenHelper {
	static final String DATABASE_NAME = "faster.db";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Neither table has a key or unique constraint; MruItems keeps one row per number or request
	 * itself by updating a matching row instead of inserting another.
	 */
	private static final String CONTACTS_TABLE_CREATE =
                "CREATE TABLE contacts (" +
                RecentContacts.DISPLAY_NAME + " TEXT, " +
                RecentContacts.NUMBER + " TEXT, " +        
                MruItems.LAST_UPDATE + " INTEGER);";
	private static final String CONTACTS_TABLE_MRU_COMMANDS =
            "CREATE TABLE mru_commands (" +
            MruCommands.TITLE + " TEXT, " +
            MruCommands.REQUEST + " TEXT, " +        
            MruItems.LAST_UPDATE + " INTEGER);";

    public FasterOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CONTACTS_TABLE_CREATE);
        db.execSQL(CONTACTS_TABLE_MRU_COMMANDS);        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }

}
