/*
 * Carries one template field and serializes it for both export JSON and Parcel. Custom data and
 * modifiers vary by type, so both need a type to be read back. The Parcel reader passes the
 * field's type to FieldHandler.readCustomData, and each modifier's type is written just before it
 * so Modifier.createModifier can rebuild the right kind.
 */
package com.fensanix.ussdfaster.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fensanix.ussdfaster.fieldhandlers.FieldHandler;
import com.fensanix.ussdfaster.json.KeysJson;
import com.fensanix.ussdfaster.modifiers.Modifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One field of a command template: its tag is the placeholder name between braces, its type picks
 * the FieldHandler. The Parcel read order must mirror writeToParcel exactly.
 */
public class Field extends TitledEntity implements Parcelable {

    private String description;
    private String tag;
    private String type;
    /**
     * Starts empty; toJson then leaves the modifier key out.
     */
    private List<Modifier> modifiers = new ArrayList<Modifier>();
    /**
     * Type-specific data, such as a select field's option list; null when the type has none, and
     * toJson then leaves the key out.
     */
    private Parcelable customData;

    public Field() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<Modifier> modifiers) {
        this.modifiers = modifiers;
    }

    public Parcelable getCustomData() {
        return customData;
    }

    public void setCustomData(Parcelable customData) {
        this.customData = customData;
    }

    /**
     * The shape Mapper.jsonToFieldCV reads back; a missing text is written as "".
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jField = new JSONObject();
        jField.put(KeysJson.tag, Objects.toString(tag, ""));
        jField.put(KeysJson.title, Objects.toString(getTitle(), ""));
        // Unlike the texts, type is not defaulted; org.json's put with a null value removes the
        // key, so a null type is left out.
        jField.put(KeysJson.type, type);
        jField.put(KeysJson.description, Objects.toString(description, ""));
        if (!modifiers.isEmpty()) {
            JSONArray jModifiers = new JSONArray();
            for (Modifier m : modifiers) {
                jModifiers.put(m.toJson());
            }
            jField.put(KeysJson.modifier, jModifiers);
        }
        if (customData != null) {
            // Depends on customData.toString giving JSON object text; parsing it nests the data as
            // an object rather than as a string.
            jField.put(KeysJson.customData, new JSONObject(customData.toString()));
        }
        return jField;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, title, description, tag, type, custom data, modifiers.
        dest.writeLong(getId());
        dest.writeString(getTitle());
        dest.writeString(description);
        dest.writeString(tag);
        dest.writeString(type);
        dest.writeParcelable(customData, flags);
        // The count comes first, so the reader knows how many type-and-modifier pairs follow.
        dest.writeInt(modifiers.size());
        for (Modifier m : modifiers) {
            // The type goes before each modifier because the reader must choose the Modifier kind
            // before it can read its data.
            dest.writeString(m.getType());
            dest.writeParcelable(m, flags);
        }
    }

    private Field(Parcel p) {
        setId(p.readLong());
        setTitle(p.readString());
        description = p.readString();
        tag = p.readString();
        type = p.readString();
        // The type has already been read, which is why it comes before custom data in the stream;
        // FieldHandler.readCustomData reads the custom data according to it.
        customData = FieldHandler.readCustomData(type, p);
        int count = p.readInt();
        for (int i = 0; i < count; i++) {
            // For example, two modifiers are read as the count 2, then a type and a modifier
            // twice, matching the writer's loop.
            modifiers.add(Modifier.createModifier(p.readString(), p));
        }
    }

    public static final Creator<Field> CREATOR = new Creator<Field>() {

        @Override
        public Field createFromParcel(Parcel source) {
            return new Field(source);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };
}
