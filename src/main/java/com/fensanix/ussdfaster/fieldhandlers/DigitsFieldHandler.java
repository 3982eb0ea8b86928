/*
 * Handles a digits-only field: at run time a numeric EditText whose text is the value, and in the
 * template editor a form for the field's title and description that writes them back into the
 * Field.
 */
package com.fensanix.ussdfaster.fieldhandlers;

import android.app.LocalActivityManager;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.exceptions.EmptyFieldException;

/**
 * A field the user types digits into, such as a sum.
 */
public class DigitsFieldHandler extends FieldHandler {

    @Override
    public View createView(Context context, LocalActivityManager activityManager) {
        EditText input = new EditText(context);
        // TYPE_CLASS_NUMBER brings up the numeric keyboard and restricts the input to digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        return input;
    }

    /**
     * The template view edits the field's title and description.
     */
    @Override
    public View createTemplateView(Field field, LayoutInflater inflater) {
        // Inflated without a parent, so the layout root's layout parameters are not applied; the
        // caller places the view.
        View view = inflater.inflate(R.layout.template_field, null);
        // Sets up FieldHandler's shared header before this handler fills in its own inputs.
        initHeaderTemplateButton(view, field);
        ((EditText) view.findViewById(R.id.etFieldTitle)).setText(field.getTitle());
        ((EditText) view.findViewById(R.id.etFieldDescription)).setText(field.getDescription());
        return view;
    }

    @Override
    public String getValue(View container) {
        // The container is the EditText from createView itself, not a parent holding it.
        return ((EditText) container).getText().toString();
    }

    /**
     * A blank title is rejected with an error shown on its EditText, and the field is left
     * unchanged.
     */
    @Override
    public Field getEditedField(Field field, View container) throws EmptyFieldException {
        EditText etTitle = (EditText) container.findViewById(R.id.etFieldTitle);
        String title = etTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            etTitle.setError(container.getContext().getString(R.string.error_blank));
            throw new EmptyFieldException();
        }
        // Writes into the Field that was passed in and returns that same object; the description
        // may be empty.
        field.setTitle(title);
        field.setDescription(((EditText) container.findViewById(R.id.etFieldDescription)).getText().toString());
        return field;
    }
}
