/*
 * Shows a carrier load result: either a text message or a loaded carrier.
 */
package com.fensanix.ussdfaster.prefs;

import com.fensanix.ussdfaster.entities.Carrier;

public interface StatusDisplayer {
    public void setMessage(String message);
    public void setCarrier(Carrier carrier);
}
