/*
 * Checked exception, with a fixed message, for a carrier absent from the database.
 */
package com.fensanix.ussdfaster.exceptions;

public class NoSuchCarrierException extends Exception {
    public NoSuchCarrierException() {
        super("There is no such carrier in database");
    }
}
