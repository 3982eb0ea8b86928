/*
 * Fits a string to the template's length: a longer string keeps only its last characters, and a
 * shorter one gets the template's leading characters as a prefix. It can be built from a template,
 * from a Parcel, or serialised back to JSON with its type.
 */
package com.fensanix.ussdfaster.modifiers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fensanix.ussdfaster.json.KeysJson;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteModifier extends Modifier implements Parcelable{
    private final String template;

    public CompleteModifier(String template) {
        this.template = template;
    }

    public static final Parcelable.Creator<CompleteModifier> CREATOR = new Parcelable.Creator<CompleteModifier>() {
        @Override
        public CompleteModifier createFromParcel(Parcel in) {
            return new CompleteModifier(in);
        }

        @Override
        public CompleteModifier[] newArray(int size) {
            return new CompleteModifier[size];
        }
    };

    public CompleteModifier(Parcel parcel){
        // Reads the one string that writeToParcel writes; the two must stay in the same order.
        template = parcel.readString();
    }

    @Override
    public String modify(String src) {
        int lSrc = src.length();
        int lTpl = template.length();
        // With template "00000", source "1234567" (7 > 5) keeps its last 5 characters: "34567".
        if(lSrc > lTpl){
            src = src.substring(lSrc-lTpl, lSrc);
        } else if(lSrc < lTpl){
            // With template "0000000000" (10) and source "12345" (5), the first 5 template
            // characters are prefixed: "00000" + "12345" = "0000012345". Equal lengths return the
            // source unchanged.
            src = template.substring(0, lTpl - lSrc) + src;
        }
        return src;
    }

    @Override
    public String getType() {
        return "complete";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KeysJson.type, getType());
        json.put(KeysJson.template, getTemplate());
        return json;
    }

    public String getTemplate(){
        return template;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(template);
    }
}
