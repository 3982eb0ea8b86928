/*
 * Chooses, once per process, the contacts source for the running Android release and gives its URI
 * and the names of its number and display-name columns.
 */
package com.fensanix.ussdfaster.fieldhandlers.contacts;

import android.net.Uri;
import android.os.Build;

public abstract class ContactAccessor {
	
	private static ContactAccessor sInstance;
	
	public static ContactAccessor getInstance(){
		if (sInstance == null){
			sInstance = Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR ? new ContactAccessorOldApi() : new ContactAccessorNewApi();
		}
		return sInstance;
	}
	
	public abstract Uri getContactPickerUri();
	public abstract String getNumberColumnAlias();
	public abstract String getDisplayNameColumnAlias();

}
