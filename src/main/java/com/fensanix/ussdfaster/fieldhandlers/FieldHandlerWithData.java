/*
 * Base for handlers that take parsed custom data at construction. FieldHandler builds them by
 * reflection and expects them to expose a public static PARSER of type CustomDataParser.
 */
package com.fensanix.ussdfaster.fieldhandlers;

import android.os.Parcelable;

import org.json.JSONException;

public abstract class FieldHandlerWithData<DataType extends Parcelable> extends FieldHandler {
    private DataType customData;

    protected FieldHandlerWithData(DataType customData){
        this.customData = customData;
    }

    protected DataType getCustomData(){
        return customData;
    }

    public interface CustomDataParser<DataType extends Parcelable>  {
        DataType parse(String toParse) throws JSONException;
    }
}
