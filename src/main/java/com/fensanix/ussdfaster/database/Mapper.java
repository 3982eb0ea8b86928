/*
 * Converts between entities and database rows. Each cursorTo method reads the current cursor row
 * into a Carrier, Group, Command or Field, and the toCV methods build ContentValues for inserts
 * and updates. Column positions are looked up by name once per table and cached in a static map
 * for all later cursors. Field modifiers are stored as a JSON array string and custom data as its
 * toString form, which cursorToField parses back according to the field type.
 */
package com.fensanix.ussdfaster.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcelable;

import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.entities.Group;
import com.fensanix.ussdfaster.fieldhandlers.FieldHandler;
import com.fensanix.ussdfaster.json.JsonParser;
import com.fensanix.ussdfaster.modifiers.Modifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mapper implements Table
{
	/**
	 * Keys look like "commands.title" and the map is never cleared, so every cursor read for a
	 * table must have the same column layout as the first; DbAdapter queries with a null
	 * projection, giving all columns. A missing column is cached as -1.
	 */
	private static Map<String, Integer> sColumnIndex = new HashMap<String, Integer>();
	
	public static Carrier cursorToCarrier(Cursor carrierCursor)
	{
		Carrier carrier = new Carrier();
		carrier.setTitle(getStringValue(carrierCursor, "title", "carrier"));
		carrier.setId(getLongValue(carrierCursor, "_id", "carrier"));
		return carrier;
	}

    public static ContentValues groupToCV(String title)
    {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        return cv;
    }

	public static Group cursorToGroup(Cursor groupCursor)
	{
		Group group = new Group();
		group.setId(getLongValue(groupCursor, "_id", "groups"));
		group.setTitle(getStringValue(groupCursor, "title", "groups"));
		return group;
	}

	public static ContentValues commandToCV(Command command)
	{
		ContentValues cv = new ContentValues();
		cv.put("title", command.getTitle());
		cv.put("description", command.getDescription());
		cv.put("template", command.getTemplate());
		cv.put("group_id", command.getGroupId());
		cv.put("carrier_id", command.getCarrierId());
		return cv;
	}

	protected static Command cursorToCommand(Cursor commandCursor) {
			Command command = new Command();
			command.setId(Mapper.getLongValue(commandCursor, "_id", "commands"));
			command.setTitle(Mapper.getStringValue(commandCursor, "title", "commands"));
			command.setDescription(Mapper.getStringValue(commandCursor, "description", "commands"));
			command.setTemplate(Mapper.getStringValue(commandCursor, "template", "commands"));
			command.setGroupId(Mapper.getLongValue(commandCursor, "group_id", "commands"));
			command.setCarrierId(Mapper.getLongValue(commandCursor, "carrier_id", "commands"));
			return command;
	}

    public static ContentValues fieldToCV(Field field, long commandId) {
        ContentValues cv = new ContentValues();
        cv.put("command_id", commandId);
        cv.put("tag", field.getTag());
        cv.put("title", field.getTitle());
        cv.put("type", field.getType());
        cv.put("description", field.getDescription());

        // Every modifier is written, as a JSON array like jsonToFieldCV stores. If serialising
        // fails, the column is left unset.
        if (!field.getModifiers().isEmpty()) {
            try {
                JSONArray modifiers = new JSONArray();
                for (Modifier modifier : field.getModifiers()) {
                    modifiers.put(Modifier.getJSONObject(modifier));
                }
                cv.put("modifiers", modifiers.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(field.getCustomData() != null) {
            cv.put("custom_data", field.getCustomData().toString());
        }

        return cv;
    }

    /**
     * Builds field row values from imported JSON; tag, title, type and description are required,
     * and getString throws JSONException if any is absent.
     */
    public static ContentValues jsonToFieldCV(JSONObject jField, long commandId) throws JSONException {
        ContentValues cv = new ContentValues();
        cv.put("command_id", commandId);
        cv.put("tag", jField.getString("tag"));
        cv.put("title", jField.getString("title"));
        cv.put("type", jField.getString("type"));
        cv.put("description", jField.getString("description"));
        // modifier may be an array or a single object; a single object is wrapped into a
        // one-element array, and any other value stores an empty array, so the column always holds
        // an array string.
        if (jField.has("modifier")) {
            JSONArray modifiersArray = jField.optJSONArray("modifier");
            if (modifiersArray == null){
                modifiersArray = new JSONArray();
                JSONObject modifiersObject = jField.optJSONObject("modifier");
                if (modifiersObject != null) {
                    modifiersArray.put(modifiersObject);
                }
            }
            cv.put("modifiers", modifiersArray.toString());
        }
        if (jField.has("customData")) {
            // customData must be a JSON object, otherwise getJSONObject throws.
            cv.put("custom_data", jField.getJSONObject("customData").toString());
        }
        return cv;
    }

    protected static Field cursorToField(Cursor fieldCursor) {
        Field field = new Field();
        field.setId(getLongValue(fieldCursor, "_id", "fields"));
        field.setTitle(getStringValue(fieldCursor, "title", "fields"));
        field.setDescription(getStringValue(fieldCursor, "description", "fields"));
        field.setType(getStringValue(fieldCursor, "type", "fields"));
        field.setTag(getStringValue(fieldCursor, "tag", "fields"));
        List<Modifier> modifiers = JsonParser.getModifiers(getStringValue(fieldCursor, "modifiers", "fields"));
        field.setModifiers(modifiers);

        // Custom data is restored only for types FieldHandler supports; if parsing fails the stack
        // trace is printed and the field gets null custom data instead of the read failing.
        if(FieldHandler.supportsCustomData(field.getType())){
            Parcelable data = null;
            try {
                data = FieldHandler.parseCustomData(field.getType(), getStringValue(fieldCursor, "custom_data", "fields"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            field.setCustomData(data);
        }

        return field;
    }

	private static long getLongValue(Cursor cursor, String columnName, String tableName)
	{
		int index = getIndexForColumn(cursor, columnName, tableName);
		// A missing column (index -1) reads as 0 here, and getStringValue likewise returns an
		// empty string, instead of throwing.
		return index == -1 ? 0 : cursor.getLong(index);
	}
	
	private static String getStringValue(Cursor cursor, String columnName, String tableName)
	{
		int index = getIndexForColumn(cursor, columnName, tableName);
		return index == -1 ? "" : cursor.getString(index);
	}
	
	/**
	 * Queries column index by using map cache
	 */
	private static  int getIndexForColumn(Cursor cursor, String columnName, String tableName)
	{
		// For table "fields" and column "tag" the key is "fields.tag"; the first lookup asks the
		// cursor and stores the answer, and later lookups return it without consulting the cursor
		// passed in.
		String key = tableName +'.' +columnName;
		final int index;
		if (sColumnIndex.containsKey(key))
		{
			index = sColumnIndex.get(key);
		}
		else
		{
			index = cursor.getColumnIndex(columnName);
			sColumnIndex.put(key, index);
		}
		return index;
	}


}
