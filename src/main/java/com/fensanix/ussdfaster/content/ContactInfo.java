/*
 * Pairs a display name with a number, sorting by name regardless of case and printing as name,
 * space, number.
 */
package com.fensanix.ussdfaster.content;

public class ContactInfo implements Comparable<ContactInfo> {
	public String DisplayName;
	public String Number;
	public ContactInfo(String displayName, String number) {
		DisplayName = displayName;
		Number = number;
	}
	public int compareTo(ContactInfo another) {
		return DisplayName.compareToIgnoreCase(another.DisplayName);
	}
	
	@Override
	public String toString() {
		return DisplayName + " " + Number;
	}
	
}
