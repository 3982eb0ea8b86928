/*
 * Models a command: a titled template with optional input fields, a group id and a carrier id. It
 * travels between Android components as a Parcelable in Intent extras, either whole or by id
 * alone. It also converts to and from JSON. The Parcel writer and the Parcel reader must list the
 * same values in the same order.
 */
package com.fensanix.ussdfaster.entities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command extends TitledEntity implements Parcelable {

    private String description;
    private String template;
    /**
     * Stays null after the no-argument, title and JSON constructors until setFields is called.
     */
    private List<Field> fields;
    private long groupId;
    private long carrierId;

    public Command(){

    }

    /**
     * Leaves fields null and carrierId at zero.
     */
    public Command(String title, String description, String template, long groupId){
        setTitle(title);
        setDescription(description);
        setTemplate(template);
        setGroupId(groupId);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTemplate() {
        return template;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupId() {
        return groupId;
    }

    public static final String KEY_COMMAND = "command";
    public static final String KEY_COMMAND_ID="commandID";

    public static Intent putToExtras(Intent intent, Command command) {
        intent.putExtra(KEY_COMMAND, command);
        return intent;
    }

    /**
     * Returns null when the key is absent; otherwise it returns the Parcelable stored by
     * putToExtras.
     */
    public static Command getFromExtras(Bundle extras) throws IOException {

        return (extras.containsKey(KEY_COMMAND)) ? (Command) extras.get(KEY_COMMAND): null;
    }

    public static Intent putToExtrasId(Intent intent, long commandId) {
        intent.putExtra(KEY_COMMAND_ID, commandId);
        return intent;
    }

    public static long getFromExtrasId(Bundle extras) throws IOException {

        // Zero stands for no id when the key is absent.
        return (extras.containsKey(KEY_COMMAND_ID)) ? extras.getLong(KEY_COMMAND_ID): 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg) {
        // Writes id, description, template, title, fields, groupId and carrierId in that order.
        // populateFromParcel reads them back in exactly this order, so the two methods must change
        // together.
        dest.writeLong(this.getId());
        dest.writeString(description);
        dest.writeString(template);
        dest.writeString(this.getTitle());
        dest.writeList(fields);
        dest.writeLong(groupId);
        dest.writeLong(carrierId);

    }

    private Command(Parcel p){
        populateFromParcel(p);
    }

    private void populateFromParcel(Parcel p) {
        this.setId(p.readLong());
        description=p.readString();
        template=p.readString();
        this.setTitle(p.readString());
        // Always a new list, so the unparceled command never shares its list with the sender. A
        // null list, as a command made by title has, is written as null and read back empty.
        fields=new ArrayList<Field>();
        // The Field class loader is passed so the parceled Field objects can be rebuilt.
        List<?> parceled = p.readArrayList(Field.class.getClassLoader());
        if (parceled != null) {
            for(Object f : parceled){
                fields.add((Field) f);
            }
        }
        groupId=p.readLong();
        carrierId=p.readLong();
    }

    public static final Creator<Command> CREATOR = new Creator<Command>() {

        @Override
        public Command createFromParcel(Parcel source) {
            return new Command(source);
        }

        @Override
        public Command[] newArray(int size) {
            return new Command[size];
        }
    };

    /**
     * Writes only the title, description and template, plus a field array when there is at least
     * one field; the id, group and carrier are not written. A null value passed to JSONObject.put
     * removes the key, so a null description is left out. Returns null if building the object
     * fails.
     */
    public JSONObject toJson() {
        JSONObject jCommand = new JSONObject();
        try {
            jCommand.put("title",getTitle());
            jCommand.put("description", getDescription());
            jCommand.put("template", getTemplate());

            if (getFields() != null && !getFields().isEmpty()) {

                JSONArray jFields = new JSONArray();
                for (Field f : getFields()) {
                    jFields.put(f.toJson());
                }
                jCommand.put("field", jFields);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            jCommand = null;
        }
        return jCommand;
    }

    /**
     * Reads only the title, description and template, and throws JSONException if any of them is
     * missing. The group and carrier come from the caller, and fields stays null.
     */
    public Command(JSONObject jCommand,long carrierId, long groupId) throws JSONException {
        setTitle(jCommand.getString("title"));
        setDescription(jCommand.getString("description"));
        setTemplate(jCommand.getString("template"));
        setGroupId(groupId);
        setCarrierId(carrierId);
    }

    public long getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(long carrierId) {
        this.carrierId = carrierId;
    }
}
