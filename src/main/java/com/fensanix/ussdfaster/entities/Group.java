/*
 * Holds a titled group and its command list and writes them as export JSON or into a Parcel. The
 * list may be null, and each form handles that in its own way.
 */
package com.fensanix.ussdfaster.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fensanix.ussdfaster.json.KeysJson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of commands. Groups read by DbAdapter.getGroupList carry no commands (null).
 */
public class Group extends TitledEntity implements Parcelable {

    /**
     * No default list: null until set.
     */
    private List<Command> commands;

    public Group() {
    }

    public List<Command> getCommands() {
        return commands;
    }

    public void setCommands(List<Command> commands) {
        this.commands = commands;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jGroup = new JSONObject();
        jGroup.put(KeysJson.title, getTitle());
        JSONArray jCommands = new JSONArray();
        // A null list writes an empty command array, so the command key is always present.
        if (commands != null) {
            for (Command c : commands) {
                jCommands.put(c.toJson());
            }
        }
        jGroup.put(KeysJson.command, jCommands);
        return jGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getTitle());
        // Parcel's writeList accepts null and readArrayList then returns null, so a group without
        // commands comes back without them.
        dest.writeList(commands);
    }

    @SuppressWarnings("unchecked")
    private Group(Parcel p) {
        // Same order as written: id, title, commands; Command's class loader lets readArrayList
        // create the Command objects.
        setId(p.readLong());
        setTitle(p.readString());
        commands = p.readArrayList(Command.class.getClassLoader());
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {

        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
