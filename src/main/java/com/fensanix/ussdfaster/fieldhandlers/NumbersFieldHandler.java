/*
 * Handles the literal parts of a template. It has no input of its own, and its template view lets
 * the text, kept in the field's tag, be edited and written back.
 */
package com.fensanix.ussdfaster.fieldhandlers;

import android.app.LocalActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.exceptions.EmptyFieldException;

public class NumbersFieldHandler extends FieldHandler{

    @Override
    public View createView(Context context, LocalActivityManager activityManager) {
        // Numbers fields have no input view
        return null;
    }

    @Override
    public View createTemplateView(Field field, LayoutInflater inflater) {
        // The layout must contain the tvHeader TextView used by initHeaderTemplateButton and an
        // etNumbers EditText.
        View view=inflater.inflate(R.layout.template_numbers, null);
        initHeaderTemplateButton(view, field);
        EditText numbers=(EditText)view.findViewById(R.id.etNumbers);
        numbers.setText(field.getTag());
        return view;
    }

    @Override
    public String getValue(View container) {
        // Numbers fields have no input value
        return null;
    }

    @Override
    public Field getEditedField(Field field, View container) throws EmptyFieldException {
        // Blank text marks the EditText with an error and throws before the tag is touched.
        // Otherwise the passed field is changed in place and returned.
        EditText etNumbers=(EditText)container.findViewById(R.id.etNumbers);
        String numbers =etNumbers.getText().toString();
        if(TextUtils.isEmpty(numbers)){
            etNumbers.setError(container.getContext().getString(R.string.error_blank));
            throw new EmptyFieldException();
        }
        field.setTag(numbers);
        return field;
    }

}
