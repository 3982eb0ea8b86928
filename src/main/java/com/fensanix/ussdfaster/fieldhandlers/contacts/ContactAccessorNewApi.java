/*
 * Serves releases from Eclair on with the ContactsContract phone table, where each row is one
 * phone number carrying its contact's display name.
 */
package com.fensanix.ussdfaster.fieldhandlers.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

public class ContactAccessorNewApi extends ContactAccessor {

	@Override
	public Uri getContactPickerUri() {
		return ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	}

	@Override
	public String getNumberColumnAlias() {
		return ContactsContract.CommonDataKinds.Phone.NUMBER;
	}
	
	@Override
	public String getDisplayNameColumnAlias() {
		return ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
	}

}
