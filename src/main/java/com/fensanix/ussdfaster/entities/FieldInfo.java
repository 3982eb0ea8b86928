/*
 * Groups a field with the view that edits it and the handler that reads that view, as plain public
 * fields.
 */
package com.fensanix.ussdfaster.entities;

import android.view.View;

import com.fensanix.ussdfaster.fieldhandlers.FieldHandler;

public class FieldInfo {
	public Field Field;
	public View View;
	public FieldHandler Handler;
	public FieldInfo(Field field,View view,FieldHandler handler){
		this.Field=field;
		View=view;
		Handler=handler;
	}
}
