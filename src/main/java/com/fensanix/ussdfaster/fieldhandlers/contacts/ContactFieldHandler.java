package com.fensanix.ussdfaster.fieldhandlers.contacts;

import android.app.LocalActivityManager;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.fensanix.ussdfaster.database.ContactInfo;
import com.fensanix.ussdfaster.database.RecentContacts;
import com.fensanix.ussdfaster.fieldhandlers.DigitsFieldHandler;

/**
 * A phone number field that suggests the recent numbers and the phone's contacts. Its template
 * view is the digits field's one.
 */
public class ContactFieldHandler extends DigitsFieldHandler {

    @Override
    public View createView(Context context, LocalActivityManager activityManager) {
        final AutoCompleteTextView input = new AutoCompleteTextView(context);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setThreshold(1);
        input.setAdapter(new NumberAdapter(context, new RecentContacts(context)));
        // A picked suggestion puts just its number in the box.
        input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                input.setText(((ContactInfo) parent.getItemAtPosition(position)).Number);
            }
        });
        return input;
    }

    /**
     * Returns the typed number and records it among the recent contacts, with the name of the
     * contact that has it, or the number itself.
     */
    @Override
    public String getValue(View container) {
        AutoCompleteTextView input = (AutoCompleteTextView) container;
        String number = input.getText().toString();
        String name = number;
        NumberAdapter adapter = (NumberAdapter) input.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).Number.equalsIgnoreCase(number)) {
                name = adapter.getItem(i).DisplayName;
                break;
            }
        }
        new RecentContacts(container.getContext()).registerUsage(new ContactInfo(name, number));
        return number;
    }
}
