/*
 * Thrown by getEditedField when the entered text is blank.
 */
package com.fensanix.ussdfaster.exceptions;

public class EmptyFieldException extends Exception{

    public EmptyFieldException() {
        super("empty field");
    }

}
