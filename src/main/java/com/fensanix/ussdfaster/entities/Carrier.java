/*
 * Holds a carrier with its groups and serializes them two ways: toJson for export files and
 * Parcelable for passing between screens. Both forms nest, with each group writing itself and, in
 * turn, its commands.
 */
package com.fensanix.ussdfaster.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fensanix.ussdfaster.json.KeysJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A carrier with its groups. toJson gives {"carrier":{"title":..,"group":[..]}}, the shape
 * JsonParser.parseCarrier reads, so an exported file imports back.
 */
public class Carrier extends TitledEntity implements Parcelable {

    /**
     * Starts empty, so a fresh Carrier exports an empty group array.
     */
    private List<Group> groups = new ArrayList<Group>();

    public Carrier() {
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public JSONObject toJson() {
        JSONObject jRoot = new JSONObject();
        try {
            JSONObject jCarrier = new JSONObject();
            jCarrier.put(KeysJson.title, getTitle());
            JSONArray jGroups = new JSONArray();
            for (Group g : groups) {
                jGroups.put(g.toJson());
            }
            jCarrier.put(KeysJson.group, jGroups);
            jRoot.put(KeysJson.carrier, jCarrier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRoot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getTitle());
        // writeList writes each Group with its class name, so the reader has to supply Group's
        // class loader.
        dest.writeList(groups);
    }

    @SuppressWarnings("unchecked")
    private Carrier(Parcel p) {
        // Reads in the exact order written: id, title, groups.
        setId(p.readLong());
        setTitle(p.readString());
        groups = p.readArrayList(Group.class.getClassLoader());
    }

    public static final Creator<Carrier> CREATOR = new Creator<Carrier>() {

        @Override
        public Carrier createFromParcel(Parcel source) {
            return new Carrier(source);
        }

        @Override
        public Carrier[] newArray(int size) {
            return new Carrier[size];
        }
    };
}
