/*
 * Turns a carrier description in JSON into database rows through DbAdapter, and parses stored
 * modifier and option JSON. parseCarrier saves the carrier title first, then hands the carrier id
 * to saveGroup, which saves the group title and hands both ids to saveCommand, which saves the
 * command and then its fields under the new command id. At each level the same key may hold either
 * one object or an array of objects. The static helpers need no database and work on their own.
 */
package com.fensanix.ussdfaster.json;

import android.content.Context;

import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.database.Mapper;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.fieldhandlers.select.Option;
import com.fensanix.ussdfaster.modifiers.Modifier;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * Only the parseCarrier chain uses this adapter; the static methods never touch it.
     */
    private DbAdapter dbAdapter;

    public JsonParser(Context context){
        dbAdapter = new DbAdapter(context);
    }

    /**
     * Parses the stored modifiers (type and template each): a JSON array, as Mapper stores them,
     * or a single object.
     * Because the list is returned from finally, any throwable from the try is discarded,
     * including the Error raised for an unknown type, and the caller just gets the list as it
     * stands.
     */
    public static List<Modifier> getModifiers(String modifiers){
        List<Modifier> list = new ArrayList<Modifier>();
        try{
            try{
                // Wrapping lets one loop serve both forms: a stored single object such as
                // {"type":"complete","template":"000"} becomes a one-element array.
                JSONArray array = new JSONArray(modifiers.startsWith("[") ? modifiers : "[" + modifiers + "]");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    list.add(Modifier.createModifier(json.getString(KeysJson.type), json.getString(KeysJson.template)));
                }
            } catch(JSONException ex){
                // Entries parsed before the bad element stay in the list, so a stored array whose
                // second entry is malformed still yields its first modifier.
                ex.printStackTrace();
            }
        } finally {
            return list;
        }
    }

    public static Option getOption(JSONObject jOption) throws JSONException{
        return new Option(jOption.getString(KeysJson.text), jOption.getString(KeysJson.value));
    }

    public void parseCarrier(String json) throws JSONException {
        // The root must hold an object under "carrier", or a JSONException is thrown before
        // anything is saved.
        JSONObject jCarrier = new JSONObject(json).getJSONObject(KeysJson.carrier);
        // The title is saved before any group is read, and rows written before a later
        // JSONException are not undone here.
        long carrierId = dbAdapter.saveCarrierTitle(jCarrier.getString(KeysJson.title));
        // optJSONArray gives null when the value is not an array; getJSONObject then requires an
        // object, so a carrier with no group at all throws.
        JSONArray jGroups = jCarrier.optJSONArray(KeysJson.group);
        if(jGroups == null){
            JSONObject jGroup = jCarrier.getJSONObject(KeysJson.group);
            saveGroup(jGroup, carrierId);
        } else {
            for(int i = 0; i<jGroups.length(); i++){
                JSONObject jGroup = jGroups.getJSONObject(i);
                saveGroup(jGroup, carrierId);
            }
        }
    }

    private void saveGroup(JSONObject jGroup, long carrierId) throws  JSONException{
        long groupId = dbAdapter.saveGroupTitle(jGroup.getString(KeysJson.title));
        // Commands follow the same rule as groups: one object or an array is required.
        JSONArray jCommands = jGroup.optJSONArray(KeysJson.command);
        if(jCommands == null){
            JSONObject jCommand = jGroup.getJSONObject(KeysJson.command);
            saveCommand(jCommand, groupId, carrierId);
        } else {
            for(int j = 0; j<jCommands.length(); j++){
                JSONObject jCommand = jCommands.getJSONObject(j);
                saveCommand(jCommand, groupId, carrierId);
            }

        }
    }

    private void saveCommand(JSONObject jCommand, long groupId, long carrierId) throws JSONException{
        Command command = new Command(jCommand, carrierId, groupId);
        long commandId = dbAdapter.saveCommand(Mapper.commandToCV(command));
        // Unlike groups and commands, fields are optional; a command without the key is saved with
        // no field rows.
        if(jCommand.has(KeysJson.field)){
            JSONArray jFieldsArray = jCommand.optJSONArray(KeysJson.field);
            if(jFieldsArray == null){
                dbAdapter.saveField(Mapper.jsonToFieldCV(jCommand.getJSONObject(KeysJson.field), commandId));
            } else {
                for(int k=0; k<jFieldsArray.length(); k++){
                    JSONObject jField = jFieldsArray.getJSONObject(k);
                    dbAdapter.saveField(Mapper.jsonToFieldCV(jField, commandId));
                }
            }
        }
    }
}
