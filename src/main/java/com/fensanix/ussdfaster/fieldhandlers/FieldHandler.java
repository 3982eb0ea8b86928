/*
 * Defines how each field type builds its views and reads user input, and maps type names to
 * handler classes. The static helpers all go through getHandlerClass, which matches contact,
 * digits, select and numbers case-insensitively. Handlers that extend FieldHandlerWithData are
 * built by reflection with their custom data, and that data is parsed through a public static
 * PARSER field.
 */
package com.fensanix.ussdfaster.fieldhandlers;

import android.app.LocalActivityManager;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.exceptions.EmptyFieldException;
import com.fensanix.ussdfaster.fieldhandlers.contacts.ContactFieldHandler;
import com.fensanix.ussdfaster.fieldhandlers.select.SelectFieldHandler;

import java.lang.reflect.Constructor;

public abstract class FieldHandler {

    public abstract View createView(Context context, LocalActivityManager activityManager);

    public abstract View createTemplateView(Field field, LayoutInflater inflater);

    public abstract String getValue(View container);

    /**
     * Reads field container contents and returns the updated field instance
     * @return updated field
     */
    public abstract Field getEditedField(Field field, View container) throws EmptyFieldException;

    /**
     * Sets the type label on the header of the template view
     */
    public void initHeaderTemplateButton(View container, Field field) {
        // The container must hold a TextView with the id tvHeader.
        TextView header = (TextView) container.findViewById(R.id.tvHeader);
        header.setText(getTypeLabel(container.getContext(), field));
    }

    /**
     * Used in template view as type label
     */
    public static String getTypeLabel(Context context, Field field){
        // Unknown types are returned unchanged here, unlike in getHandlerClass, which throws.
        String type = field.getType();

        if (type.equalsIgnoreCase("contact")) {
            type = context.getString(R.string.label_field_type_contact);
        } else if (type.equalsIgnoreCase("digits")) {
            type = context.getString(R.string.label_field_type_digits);
        } else if (type.equalsIgnoreCase("select")) {
            type = context.getString(R.string.label_field_type_select);
        } else if (type.equalsIgnoreCase("numbers")) {
            // A numbers field shows its literal text, so the tag "*100#" displays as *100#. An
            // empty tag falls back to the generic digit set.
            if (TextUtils.isEmpty(field.getTag())) {
                type = "0-9 * #";
            } else {
                type = field.getTag();
            }
        }
        return type;
    }

    public static FieldHandler createHandler( String type, Parcelable customData) throws Throwable {
        FieldHandler handler = null;
        // Resolved outside the try, so an unknown type's Error reaches the caller unwrapped.
        Class<? extends FieldHandler> handlerCls = getHandlerClass(type);
        try {
            // Handlers without custom data are built through their public no-argument constructor.
            if(FieldHandlerWithData.class.isAssignableFrom(handlerCls)){
                //if handler accepts initial data, find proper constructor
                for(Constructor<?> constr: handlerCls.getConstructors()){
                    Class<?>[] params = constr.getParameterTypes();
                    // Takes the first public constructor whose single parameter is Parcelable or a
                    // subtype of it. If customData is of another type, newInstance fails and the
                    // failure is wrapped below.
                    if(params.length==1 && Parcelable.class.isAssignableFrom(params[0])){

                        handler = (FieldHandler) constr.newInstance(customData);
                        break;
                    }
                }
                if(handler == null){
                    throw new Exception("Constructor with Parcelable parameter not found");
                }

            }else {
                // use constructor without params
                handler = handlerCls.newInstance();
            }
        } catch (Exception ex) {
            // Keeps the type in the message and the original failure as the cause.
            throw new Exception("Cannot create handler for field type " + type, ex);
        }
        return handler;
    }

    /**
     * Parses string and returns its equivalent structure for field specified by type
     * @throws Exception if field type does not support custom data
     */
    public static Parcelable parseCustomData(String type, String customData) throws Exception {
        Class<? extends FieldHandler> handlerCls = getHandlerClass(type);
        if(!FieldHandlerWithData.class.isAssignableFrom(handlerCls)){
            throw new Exception("Field "+type+" does not allow custom data.");
        }
        // The handler class must declare a public static field named PARSER. getField throws
        // NoSuchFieldException if it is missing, and get(null) works only on a static field.
        FieldHandlerWithData.CustomDataParser<?> parser=(FieldHandlerWithData.CustomDataParser<?>) handlerCls.getField("PARSER").get(null);
        return parser.parse(customData);

    }

    public static Parcelable readCustomData(String type, Parcel p) {
        Class<? extends FieldHandler> handlerCls = getHandlerClass(type);
        // Uses the handler class's loader so readParcelable can rebuild the custom data class.
        return p.readParcelable(handlerCls.getClassLoader());
    }

    /**
     * Returns true exactly when createHandler passes customData to a constructor.
     */
    public static Boolean supportsCustomData(String type) {
        Class<? extends FieldHandler> handlerCls = getHandlerClass(type);
        return FieldHandlerWithData.class.isAssignableFrom(handlerCls);
    }

    /**
     * @param type field type name
     * @return Field handler class
     */
    private static Class<? extends FieldHandler> getHandlerClass( String type ){
        Class<? extends FieldHandler> handlerCls;

        if(type.equalsIgnoreCase("contact")){
            handlerCls = ContactFieldHandler.class;
        }
        else if(type.equalsIgnoreCase("digits")){
            handlerCls = DigitsFieldHandler.class;
        }
        else if(type.equalsIgnoreCase("select")){
            handlerCls = SelectFieldHandler.class;
        }
        else if(type.equalsIgnoreCase("numbers")){
            handlerCls = NumbersFieldHandler.class;
        }  else {
            // Throws an Error rather than an Exception, so catch blocks for Exception do not
            // intercept it.
            throw new Error("Unknown field type "+type);
        }
        return handlerCls;
    }
}
