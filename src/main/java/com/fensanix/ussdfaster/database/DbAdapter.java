/*
 * Reads and writes the carrier, groups, commands and fields tables through the shared
 * FasterOpenHelper, turning rows into entities via Mapper. Reads build a tree: each carrier
 * receives its groups, each group receives that carrier's commands, and each command receives its
 * fields. Methods open the database for each operation and close it before returning. Deletion
 * works from the leaves up, so removing a carrier removes its fields and commands and then prunes
 * groups left with no commands.
 */
package com.fensanix.ussdfaster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.entities.Group;

import java.util.ArrayList;
import java.util.List;

public class DbAdapter implements Table
{

    private Context mContext;

    private FasterOpenHelper mDbHelper;

    public DbAdapter(Context invoker)
    {
        mContext = invoker;
        // Uses the process-wide helper instance that MruItems also uses.
        mDbHelper = FasterOpenHelper.getInstance(mContext);
    }

    public long insertGroup(String title)
    {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // insert returns -1 when no row was added; the id of the group already stored under that
        // title is then looked up, so callers still get a row id.
        long id = db.insert("groups",null , Mapper.groupToCV(title));
        if (id == -1L) {
            id = getRowIdByTitle(db, "groups", "title", title);
        }

        db.close();

        return id;
    }

    public boolean hasCarrier()
    {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        final Cursor cursor = db.rawQuery("select count(*) from carrier", null);
        // count(*) always yields one row, so moveToFirst succeeds even on an empty table and the
        // count is then 0.
        cursor.moveToFirst();
        final int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count > 0;
    }

    /**
     * Works on a database the caller already holds open, such as inside onCreate, and does not
     * close it; unlike the instance method it returns -1 unchanged on a failed insert.
     */
    public static long insertGroup(SQLiteDatabase db, String title)
    {
        return db.insert("groups",null , Mapper.groupToCV(title));
    }

    public List<Carrier> getCarrierList()
    {
        List<Carrier> carrierList = new ArrayList<Carrier>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // The result holds every carrier row, each with the non-recent groups that hold its
        // commands.
        Cursor cursor = db.query("carrier", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            carrierList.add(Mapper.cursorToCarrier(cursor));

            for (Carrier c : carrierList){
                // getGroupListNoRecent returns a new list on each call, so carriers never share
                // Group objects; getCarrierGroupsWithCommands trims and fills that list in place.
                c.setGroups(getCarrierGroupsWithCommands(c.getId(), getGroupListNoRecent()));
            }

        }
        cursor.close();
        db.close();
        return carrierList;
    }

    public void deleteCarrier(Carrier carrier){
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        final String[] idArg = {String.valueOf(carrier.getId())};

        // Fields and then commands are removed before their carrier. Groups left with no commands
        // are then pruned.
        db.delete("fields", "command_id IN (SELECT _id FROM commands WHERE carrier_id = ?)", idArg);
        db.delete("commands", "carrier_id = ?", idArg);
        db.delete("carrier", "_id = ?", idArg);

        db.close();

        // Runs after db.close because deleteEmptyGroups opens the database itself; it removes any
        // non-recent group with no commands for any carrier, not only this carrier's groups.
        deleteEmptyGroups();

    }

    public void updateCarrier(Carrier carrier) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("title", carrier.getTitle());
        // Only the title column changes; an id with no stored row updates nothing.
        String where = "_id = " + carrier.getId();
        db.update("carrier", cv, where, null);
        db.close();
    }

    /**
     * Keeps only the groups that have commands for the given carrier and attaches those commands.
     */
    public List<Group> getCarrierGroupsWithCommands(long carrierId, List<Group> groupList)
    {
        // Empty groups are collected and removed after the loop, since removing from groupList
        // inside the for-each loop would throw ConcurrentModificationException.
        List<Group> deleteList = new ArrayList<Group>();
        for (Group group : groupList){

            List<Command> commands = getCommandsByGroupAndCarrierId(carrierId, group.getId());

            if (!commands.isEmpty()){
                group.setCommands(commands);
            } else {
                deleteList.add(group);
            }

        }
        // The caller's list is changed in place and the same list is returned.
        groupList.removeAll(deleteList);
        return groupList;
    }

    public void deleteEmptyGroups(){
        // The recent-commands group is excluded, so it is kept even when it holds no commands.
        List<Group> groupList = getGroupListNoRecent();

        for (Group group : groupList){

            List<Command> commands = getCommandsByGroupId(group.getId());

            if (commands.isEmpty()){
                deleteGroupWithId(group.getId());
            }

        }
    }

    public List<Group> getGroupList()
    {
        return getGroupListWhere(null);
    }

    public List<Group> getGroupListNoRecent()
    {
        // The recent group is recognised by its localized title from resources, the same string
        // FasterOpenHelper inserts at creation; NOT LIKE matches it ignoring case for ASCII
        // letters.
        return getGroupListWhere("title NOT LIKE '"+mContext.getString(R.string.title_recent_commands_group)+"'");
    }

    private List<Group> getGroupListWhere(String where) {
        List<Group> groupList = new ArrayList<Group>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // A null where clause selects all rows.
        Cursor cursor = db.query("groups", null, where, null, null, null, null);
        while (cursor.moveToNext()) {
            groupList.add(Mapper.cursorToGroup(cursor));
        }
        cursor.close();
        db.close();
        return groupList;
    }

    public List<Command> getCommandsByGroupId(long groupId) {
        List<Command> commandList = new ArrayList<Command>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query("commands", null, "group_id = " + groupId, null, null, null, null);
        fillCommandListFromCursor(commandList, cursor);
        cursor.close();
        db.close();
        return commandList;
    }

    public List<Command> getCommandsByGroupAndCarrierId(long carrierId, long groupId) {
        List<Command> commandList = new ArrayList<Command>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query("commands", null,
                "group_id = ? AND carrier_id = ?",
                new String[]{String.valueOf(groupId),String.valueOf(carrierId)},
                null, null, null);

        fillCommandListFromCursor(commandList, cursor);
        cursor.close();
        db.close();
        return commandList;
    }

    /**
     * Each command's fields come from a further query per row, so n commands cost n+1 queries.
     */
    private void fillCommandListFromCursor(List<Command> commandList, Cursor cursor) {
        while (cursor.moveToNext()) {
            Command command = Mapper.cursorToCommand(cursor);
            command.setFields(getFieldsByCommandId(command.getId()));
            commandList.add(command);
        }
    }

    public Command getCommandById(long id){
        Command command = null;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Returns null when no command has this id.
        Cursor cursor = db.query("commands", null, "_id = " + id, null, null, null, null);
        if (cursor.moveToFirst()) {
            command = Mapper.cursorToCommand(cursor);
            command.setFields(getFieldsByCommandId(command.getId()));
        }
        cursor.close();
        db.close();
        return command;
    }

    public List<Field> getFieldsByCommandId(long commandId) {
        List<Field> fieldList = new ArrayList<Field>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query("fields", null, "command_id = " + commandId, null, null, null, null);
        while (cursor.moveToNext()) {
            Field field = Mapper.cursorToField(cursor);
            fieldList.add(field);
        }
        cursor.close();
        db.close();
        return fieldList;
    }

    public long saveCarrierTitle(String title)
    {
        // Inserts the title, or returns the id of the row already stored under it.
        return saveTitleToDb("carrier", "title", title);
    }

    public long saveGroupTitle(String title)
    {
        return saveTitleToDb("groups", "title", title);
    }

    public long saveField(ContentValues cv)
    {
        return saveCvToDb("fields", cv);
    }

    public long saveCommand(ContentValues cv)
    {
        return saveCvToDb("commands", cv);
    }

    public long saveCommand(Command command){
        long cmdId = saveCommand(Mapper.commandToCV(command));
        // Fields are saved only when the command row was inserted, each linked by cmdId. A
        // duplicate title for the same carrier is ignored by the commands table, and the method
        // then returns -1 with no fields written.
        if (cmdId != -1 && !command.getFields().isEmpty()) {
            for (Field f : command.getFields()){
                DbAdapter.this.saveField(Mapper.fieldToCV(f, cmdId));
            }
        }
        return cmdId;
    }


    public int updateCommand(Command command) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int rowsAffected = 0;
        // The result counts the command row plus every field row updated. Stored fields are matched
        // by their own _id; a field without a stored row (id 0) is inserted.
        rowsAffected += db.update("commands", Mapper.commandToCV(command), "_id = " + command.getId(), null);
        for (Field f : command.getFields()){
            if (f.getId() == 0) {
                db.insert("fields", null, Mapper.fieldToCV(f, command.getId()));
            } else {
                rowsAffected += db.update("fields", Mapper.fieldToCV(f, command.getId()), "_id = " + f.getId(), null);
            }
        }
        db.close();
        return rowsAffected;
    }


    private long saveCvToDb(String table, ContentValues cv)
    {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Returns the new row id, or -1 if the insert failed.
        final long rowId = db.insert(table, null, cv);
        db.close();

        return rowId;
    }

    private long saveTitleToDb(String table, String titleColumnName, String title)
    {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(titleColumnName, title);
        long id = db.insert(table, null, cv);
        if (id == -1L)
        {
            id = getRowIdByTitle(db, table, titleColumnName, title);
        }

        db.close();

        return id;
    }

    private long getRowIdByTitle(SQLiteDatabase db, String table, String titleColumnName, String title)
    {
        // LIKE with the title as pattern matches ignoring case for ASCII letters; the first
        // matching row's _id is used.
        Cursor c = db.query(table, null, titleColumnName + " like ?", new String[]{title}, null, null, null);
        long rowId=1;
        if (c.moveToFirst())
        {
            rowId = c.getLong(c.getColumnIndex("_id"));
        }
        c.close();
        return rowId;
    }


    public int deleteCommand(long id) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Returns only the number of command rows removed, 0 for an unknown id; the command's
        // fields are also deleted but not counted, and groups are not pruned here.
        final int commandCount = db.delete("commands", "_id = " + id, null);
        db.delete("fields", "command_id = " + id, null);
        db.close();
        return commandCount;
    }

    private void deleteGroupWithId(long id){
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete("groups", "_id = " + id, null);
        db.close();
    }
}
