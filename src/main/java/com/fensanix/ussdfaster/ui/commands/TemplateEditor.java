/*
 * Edits a command's template as an ordered drag-and-drop list of fields and keeps a text preview
 * of the template in step with that list. The command arrives as the "command" extra and
 * FieldUtils splits it into fields. The list adapter holds the current order, and updateTemplate
 * reads that order back into mSplitedTemplateFields before rebuilding the text. Adding or editing
 * a field goes through FieldEditorActivity, and onActivityResult merges its result back in by
 * request code. Done writes the text and fields into the command and returns it as the activity
 * result.
 */
package com.fensanix.ussdfaster.ui.commands;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.adapter.DragNDropTemplateAdapter;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.entities.Field;
import com.fensanix.ussdfaster.fieldhandlers.FieldUtils;
import com.fensanix.ussdfaster.ui.UiHelper;
import com.terlici.dragndroplist.DragNDropListView;

import java.util.List;

public class TemplateEditor extends ActionBarActivity implements View.OnClickListener {

    /**
     * Request codes for FieldEditorActivity; onActivityResult uses them to tell a new field, which
     * is appended, from an edited one, which replaces the row at mPositionClicked.
     */
    private static final int CODE_ADD_FIELD = 2;
    private static final int CODE_EDIT_FIELD = 1;

    private Command mCommand;

    private DragNDropTemplateAdapter mDragAdapter;
    /**
     * Working copy of the fields. It is refreshed from the adapter before use because dragging
     * reorders the adapter's list, not this one.
     */
    private List<Field> mSplitedTemplateFields;
    private TextView tvTemplate;

    /**
     * Index of the last tapped row, kept so that the edited field returned later replaces that
     * same row.
     */
    private int mPositionClicked = 0;

    /**
     * Rebuilds the template text whenever the refresh action is broadcast; it is registered only
     * between onResume and onPause.
     */
    private BroadcastReceiver mTemplateRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Errors are caught and printed here, so a failed rebuild does not escape the
                // receiver.
                updateTemplate();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template_editor);

        Bundle request = this.getIntent().getExtras();
        // Without a "command" extra there is nothing to edit, so the activity closes before any
        // view is set up.
        if (request.containsKey("command")) {
            mCommand = (Command) request.get("command");
            initViews();
        } else {
            finish();
        }
    }

    private void initViews() {

        tvTemplate = (TextView) findViewById(R.id.etTemplate);
        // An empty template leaves the text view with its layout default.
        if (!TextUtils.isEmpty(mCommand.getTemplate())) {
            tvTemplate.setText(mCommand.getTemplate());
        }

        // set splited template fields
        mSplitedTemplateFields = FieldUtils.getSplittedFieldsList(mCommand);

        // set the adapter for the list fields
        DragNDropListView list = (DragNDropListView) findViewById(android.R.id.list);
        mDragAdapter = new DragNDropTemplateAdapter(this, mSplitedTemplateFields);
        list.setDragNDropAdapter(mDragAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                try {

                    // update the list and get position
                    mSplitedTemplateFields = mDragAdapter.getEditedFieldsList();
                    // The adapter's list is read first, so position indexes the order shown on
                    // screen, including any drags.
                    mPositionClicked = position;

                    // start the edit activity
                    startFieldEditActivity(mSplitedTemplateFields.get(position),
                            CODE_EDIT_FIELD);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // All four add buttons share onClick, which picks the new field's type and default tag
        // from the button id.
        findViewById(R.id.btnAddContact).setOnClickListener(this);
        findViewById(R.id.btnAddNumbers).setOnClickListener(this);
        findViewById(R.id.btnAddOption).setOnClickListener(this);
        findViewById(R.id.btnAddSum).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.template_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        boolean consumed = true;

        switch (item.getItemId()) {
        case R.id.action_done:

            try {

                // The text is rebuilt from the adapter's current order before it is stored, so
                // drags made since the last rebuild are included.
                updateTemplate();
                mCommand.setTemplate(tvTemplate.getText().toString());
                // The command's fields are the split list passed through
                // FieldUtils.removeNumberFields, while the template text is built from every
                // field.
                mCommand.setFields(FieldUtils
                        .removeNumberFields(mSplitedTemplateFields));

                Intent data = new Intent();
                data.putExtra("command", mCommand);
                // The caller gets the modified command back under the same "command" key it
                // supplied.
                setResult(RESULT_OK, data);
                finish();

            } catch (Exception e) {
                // An exception before setResult leaves the activity open with no result set.
                e.printStackTrace();
            }

            break;

        default:
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * Number fields add their tag as is, and every other type is wrapped in braces. For example,
     * fields numbers "*100*", select "action" and numbers "#" give "*100*{action}#".
     */
    private void updateTemplate() throws Exception {
        // update the fields from drag and drop adapter
        mSplitedTemplateFields = mDragAdapter.getEditedFieldsList();

        // Starting from an empty string means an empty field list clears the text view.
        String template = "";
        // update the template to the textview
        for (Field field : mSplitedTemplateFields) {

            if (field.getType().equals("numbers")) {

                template += field.getTag();

            } else {

                template += "{" + field.getTag() + "}";
            }
        }

        tvTemplate.setText(template);
    }

    /**
     * Registers the receiver when the activity is in focus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is active only while the editor
        // is in the foreground.
        registerReceiver(mTemplateRefreshReceiver, new IntentFilter(
                "com.fensanix.ussdfaster.ui.refresh.template.ACTION"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mTemplateRefreshReceiver);
    }

    @Override
    public void onClick(View v) {

        // Type and tag start empty, and the numbers button sets only the type, so a new numbers
        // field starts with an empty tag.
        String type = "", tag = "";

        switch (v.getId()) {

        case R.id.btnAddContact:
            type = "contact";
            tag = "phone";
            break;

        case R.id.btnAddNumbers:
            type = "numbers";
            break;

        case R.id.btnAddOption:
            type = "select";
            tag = "action";
            break;

        case R.id.btnAddSum:
            type = "digits";
            tag = "amount";
            break;

        default:
            break;
        }

        Field field = new Field();
        field.setType(type);
        field.setTag(tag);

        // The new field is not added yet; it reaches the list only if FieldEditorActivity returns
        // RESULT_OK.
        startFieldEditActivity(field, CODE_ADD_FIELD);
    }

    private void addNewField(Field field) {

        // add the field to list and update
        mSplitedTemplateFields.add(field);
        // The adapter gets the updated list so the new row appears, and the template text is then
        // rebuilt from it.
        mDragAdapter.updateFields(mSplitedTemplateFields);

        try {
            // called just to update new added view
            updateTemplate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startFieldEditActivity(Field field, int codeRequest) {

        // The field travels as the "field_extra" extra and is read back under the same key in
        // onActivityResult.
        Intent activity = new Intent(this, FieldEditorActivity.class);
        activity.putExtra("field_extra", field);
        startActivityForResult(activity, codeRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // A cancelled or empty result leaves both the list and the text unchanged.
        if (resultCode == RESULT_OK && data != null) {

            Bundle extras = data.getExtras();
            // field received back from edit activity
            Field updatedField = (Field) extras.get("field_extra");

            if (requestCode == CODE_EDIT_FIELD) {

                // replace the clicked field with updated one, and rebuild the template text as
                // the add path does
                mSplitedTemplateFields.set(mPositionClicked, updatedField);
                mDragAdapter.updateFields(mSplitedTemplateFields);
                try {
                    updateTemplate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == CODE_ADD_FIELD) {
                addNewField(updatedField);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop.
        UiHelper.onStartAnalytics(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UiHelper.onStopAnalytics(this);
    }
}
