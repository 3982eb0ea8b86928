/*
 * Holds a select field's options in order and carries them across a Parcel or renders them as
 * JSON. The parcel holds the count, then the text and value of each option, and the private
 * constructor reads it back in that order. toString yields an object whose "option" key holds an
 * array of text/value objects, the shape SelectFieldHandler.PARSER reads.
 */
package com.fensanix.ussdfaster.fieldhandlers.select;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionList implements Parcelable, Iterable<Option> {
	
	private List<Option> options;

	public void add(Option option) {
		options.add(option);
	}

	public void remove(Option option) {
		options.remove(option);
	}

	public Option get(int pos) {
		return options.get(pos);
	}
	
	public int size(){
		return options.size();
	}

	/**
	 * The given list is kept as is, so add and remove also change the caller's list.
	 */
	public OptionList(List<Option> options) {
		this.options = options;
	}
	
	public OptionList() {
		options = new ArrayList<Option>();
	}

	private OptionList(Parcel parcel) {
		// Reads must mirror writeToParcel: size first, then text and value pairs, or every later
		// string shifts.
		int size = parcel.readInt();
		options = new ArrayList<Option>();
		for (int i = 0; i < size; i++) {
			options.add(new Option(parcel.readString(), parcel.readString()));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(options.size());
		for (Option opt : options) {
			dest.writeString(opt.Text);
			dest.writeString(opt.Value);
		}
	}

	public static final Parcelable.Creator<OptionList> CREATOR = new Parcelable.Creator<OptionList>() {
		public OptionList createFromParcel(Parcel in) {
			return new OptionList(in);
		}

		public OptionList[] newArray(int size) {
			return new OptionList[size];
		}
	};

	@Override
	public Iterator<Option> iterator() {
		return options.iterator();
	}

	@Override
	public String toString() {
		String s;
		try {
			JSONArray array = new JSONArray();
			for (Option option : options) {
				JSONObject object = new JSONObject();
				object.put("text", option.Text);
				object.put("value", option.Value);
				array.put(object);
			}
			JSONObject jOption = new JSONObject();
			jOption.put("option", array);
			s = jOption.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error the default Object string is returned, so callers get no JSON then.
			s = super.toString();
		}
		return s;
	}
}
