/*
 * Base type for string transforms. The factories map a type name to a concrete class, and
 * modify(list, src) chains a list of them.
 */
package com.fensanix.ussdfaster.modifiers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Modifier implements Parcelable {
	
	public static Modifier createModifier(String type, String template){
		if(type.equalsIgnoreCase("complete")){
			return new CompleteModifier(template);
		}
		// An Error, not an Exception, so catch (Exception) blocks around this call won't stop it.
		throw new Error("Unknown modifier type "+type);
	}

    public static Modifier createModifier(String type, Parcel parcel){
        if(type.equalsIgnoreCase("complete")){
            // Reads a nested parcelable, so the writer must have written the modifier with
            // writeParcelable.
            return parcel.readParcelable(CompleteModifier.class.getClassLoader());
        }
        throw new Error("Unknown modifier type "+type);
    }
	
	public abstract String modify(String src);
	
	public abstract String getType();
	
	/**
	 * Applies modifiers in list order, each one's output feeding the next; a null or empty list
	 * returns src unchanged.
	 */
	public static String modify(List<Modifier> modifiers, String src){
		if(modifiers != null){
			for(Modifier m:modifiers){
				src = m.modify(src);
			}
		}
		return src;
	}



    public static JSONObject getJSONObject(Modifier modifier) throws JSONException{
        if(modifier.getType().equalsIgnoreCase("complete")){
            return modifier.toJson();
        }
        throw new Error("Unknown modifier type "+modifier.getType());
    }

    public abstract JSONObject toJson() throws JSONException;
}
