/*
 * Builds a two-line pick list of phone numbers, with recent contacts first and then all phone rows
 * of the system contacts. getSystemContacts reads those rows through the release-specific
 * ContactAccessor. mergeAndSort joins the two lists and keeps each number once. getView writes the
 * name and number into the row's two text lines.
 */
package com.fensanix.ussdfaster.fieldhandlers.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.database.ContactInfo;
import com.fensanix.ussdfaster.database.RecentContacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class NumberAdapter extends ArrayAdapter<ContactInfo> {

	public NumberAdapter(Context context, RecentContacts rc) {
		super(context, R.layout.two_line_list_item, android.R.id.text1, mergeAndSort(getSystemContacts(context.getContentResolver()), rc.getRecent()));
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the row and puts the item's toString into text1, which
		// is then overwritten with the name.
		View v = super.getView(position, convertView, parent);
		ContactInfo ci = getItem(position);
		
		TextView text = (TextView)v.findViewById(android.R.id.text1);
		text.setText(ci.DisplayName);
		
		TextView text2 = (TextView)v.findViewById(android.R.id.text2);
		text2.setText(ci.Number);
		
		return v;
	}

	private static List<ContactInfo> getSystemContacts(ContentResolver resolver){
		ContactAccessor ca = ContactAccessor.getInstance();
		Cursor cursor = resolver.query(ca.getContactPickerUri(), null, null, null, null);
		int colIdxName = cursor.getColumnIndex(ca.getDisplayNameColumnAlias());
		int colIdxNumber = cursor.getColumnIndex(ca.getNumberColumnAlias());
		
		List<ContactInfo> result = new ArrayList<ContactInfo>();
		
		try {
			// On an empty cursor isAfterLast is already true, so no rows are added and an empty
			// list comes back.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				result.add(new ContactInfo(cursor.getString(colIdxName),cursor.getString(colIdxNumber)));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return result;
	}
	
	private static List<ContactInfo> mergeAndSort(List<ContactInfo> all, List<ContactInfo> recent){
		// Only the system contacts are sorted, by ContactInfo's own ordering; they are appended
		// after the recent entries, which keep their given order and so lead the list.
		Collections.sort(all);
		recent.addAll(all);

		//remove duplicates
		List<ContactInfo> r = new ArrayList<ContactInfo>();
		// The first entry for a number wins, compared ignoring case: a number found both in recent
		// and in contacts keeps its recent entry.
		for (ContactInfo ci : recent){
			Boolean found = false;
			for(ContactInfo known : r){
				if (ci.Number.equalsIgnoreCase(known.Number)){
					found = true;
					break;
				}
			}
			if (!found){
				r.add(ci);
			}
		}
		return r;
	}
}
