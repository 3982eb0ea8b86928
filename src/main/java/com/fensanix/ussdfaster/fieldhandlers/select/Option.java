/*
 * One choice of a select field: its shown text and its value.
 */
package com.fensanix.ussdfaster.fieldhandlers.select;

public class Option{
	public String Text;
	public String Value;
	
	public Option(){}
	public Option(String text, String value){
		Text = text;
		Value = value;
	}
}
