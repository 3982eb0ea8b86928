/*
 * Edits one Field passed as the "field_extra" extra. A FieldHandler is chosen from the field's
 * type and custom data, and that handler builds the editing view placed in the container. On the
 * done action the handler reads the edited field back from that view, and the activity returns it
 * under the same extra key with RESULT_OK. If the extra is missing or no handler can be created,
 * the activity finishes without setting a result.
 */
package com.fensanix.ussdfaster.ui.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.exceptions.EmptyFieldException;
import com.fensanix.ussdfaster.fieldhandlers.FieldHandler;
import com.fensanix.ussdfaster.ui.UiHelper;

public class FieldEditorActivity extends ActionBarActivity {

    private Field mField;
    private FieldHandler mHandler;
    private View mTemplateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_field_activity);

        if (!getIntent().getExtras().containsKey("field_extra")){
            //No specified field to be shown
            finish();
            // finish() does not end onCreate, so the return keeps the code below from reading a
            // missing field.
            return;
        }

        mField = (Field) getIntent().getExtras().get("field_extra");

        try {
            // Any Throwable from createHandler, errors included, closes the activity, and the
            // return again stops onCreate before the view is built.
            mHandler = FieldHandler.createHandler(mField.getType(), mField.getCustomData());
        } catch (Throwable e) {
            e.printStackTrace();
            //There is no such handler type yet
            finish();
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is kept in mTemplateView because getEditedField reads the user's input back
        // from it on save.
        mTemplateView = mHandler.createTemplateView(mField, inflater);

        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        container.addView(mTemplateView);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.field_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done){

            try {
                // If the handler throws EmptyFieldException, no result is set and the activity
                // stays open, so the user can complete the input.
                mField = mHandler.getEditedField(mField, mTemplateView);
                Intent intent = new Intent();
                intent.putExtra("field_extra", mField);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            } catch (EmptyFieldException e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UiHelper.onStartAnalytics(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UiHelper.onStopAnalytics(this);
    }
}
