/*
 * Holds a contact's display name and number; instances sort by display name ignoring case and
 * print as the name, a space, then the number.
 */
package com.fensanix.ussdfaster.database;

public class ContactInfo implements Comparable<ContactInfo> {
    public String DisplayName;
    public String Number;



    public ContactInfo(String name, String number) {
        DisplayName = name;
        Number = number;
    }

    @Override
    public int compareTo(ContactInfo another) {
        return DisplayName.compareToIgnoreCase(another.DisplayName);
    }

    @Override
    public String toString() {
        return DisplayName + " " + Number;
    }
}
