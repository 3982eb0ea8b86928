/*
 * Serves releases before Eclair with the older Contacts.Phones table, naming its number and
 * display-name columns by literal strings.
 */
package com.fensanix.ussdfaster.fieldhandlers.contacts;

import android.net.Uri;
import android.provider.Contacts;

public class ContactAccessorOldApi extends ContactAccessor {

	@Override
	public Uri getContactPickerUri() {
		return Contacts.Phones.CONTENT_URI;
	}

	@Override
	public String getNumberColumnAlias() {
		return "number";
	}
	
	@Override
	public String getDisplayNameColumnAlias() {
		return "display_name";
	}

}
