/*
 * Holds the state of a carrier load, meaning the carrier, an error message and whether no carrier
 * is chosen, and travels as a Parcelable extra in the service's broadcasts. A new status has no
 * carrier, no error and the not-chosen flag set.
 */
package com.fensanix.ussdfaster.prefs;

import android.os.Parcel;
import android.os.Parcelable;

import com.fensanix.ussdfaster.entities.Carrier;

public class LoadingStatus implements Parcelable {
    private Carrier carrier = null;
    private String errorMessage = null;
    private Boolean carrierNotSpecified = true;                
    
    public LoadingStatus() {       
    }

    /**
     * Reads fields in the same order writeToParcel writes them: carrier, error message, then the
     * flag as one byte.
     */
    private LoadingStatus(Parcel in) {
        this.carrier = in.readParcelable(Carrier.class.getClassLoader());
        this.errorMessage = in.readString();
        this.carrierNotSpecified = in.readByte() == 1;
    }

    public Carrier getCarrier() {
        return carrier;
    }
    public void setCarrier(Carrier carrier) {
        this.carrier = carrier;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public Boolean getCarrierNotSpecified() {
        return carrierNotSpecified;
    }
    public void setCarrierNotSpecified(Boolean carrierNotSpecified) {
        this.carrierNotSpecified = carrierNotSpecified;
    }
      
    public static final Parcelable.Creator<LoadingStatus> CREATOR
    = new Parcelable.Creator<LoadingStatus>() {
        public LoadingStatus createFromParcel(Parcel in) {
            return new LoadingStatus(in);
        }

        public LoadingStatus[] newArray(int size) {
            return new LoadingStatus[size];
        }
    };
    

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(carrier, flags);
		dest.writeString(errorMessage);
		// The flag is unboxed here, so it must not be null when a status is written.
		dest.writeByte((byte) (carrierNotSpecified ? 1 : 0));
	}
}
