/*
 * Loads the selected carrier on a background thread and reports it by broadcasting a LoadingStatus
 * under ACTION. Clients bind to reach the service through CarrierLoadBinder, then read getStatus
 * or call invalidateCarrier to reload; creating the service starts the first load. One
 * LoadingStatus object is shared by the service thread and the loader thread.
 * applyStatusToDisplayer turns any status into either a message or a carrier for the screen.
 */
package com.fensanix.ussdfaster.prefs;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.entities.Carrier;

public class CarrierLoadService extends Service {
    public static final String ACTION = "com.fensanix.ussdfaster.prefs.CarrierLoadService.ACTION";
    
    private LoadingStatus status = new LoadingStatus();
    
    private final IBinder binder = new CarrierLoadBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        startLoading();       
    }
    
    public LoadingStatus getStatus() {
        return status;
    }
    
	public static final String DATA_TAG = "Status";
	public static LoadingStatus getStatus(Intent broadcastData) {
		return (LoadingStatus) broadcastData.getExtras().get(DATA_TAG);
	}
    
    public void invalidateCarrier() {
        // Clearing both fields makes applyStatusToDisplayer show the loading message until the new
        // load finishes.
        status.setCarrier(null);
        status.setErrorMessage(null);
        startLoading();
    }
    
    public static void applyStatusToDisplayer(Resources resources, LoadingStatus status, StatusDisplayer displayer) {
        Carrier carrier = status.getCarrier();
        String exception = status.getErrorMessage();
        Boolean carrierNotSpecified = status.getCarrierNotSpecified();
        
        // Checks run in priority order: no carrier chosen, then a load error appended to the
        // wrong-carrier text, then a loaded carrier, and otherwise the loading message.
        if (carrierNotSpecified) {
            displayer.setMessage(resources.getString(R.string.alert_no_carrier));             
        } else if (exception != null) {
            displayer.setMessage(resources.getString(R.string.alert_wrong_carrier) + 
                    exception);
        } else if (carrier != null) {
            displayer.setCarrier(carrier);
        } else {
            displayer.setMessage(resources.getString(R.string.loading_carrier));
        }
    }

    private void startLoading() {
        Settings settings = new Settings(this);
        if (settings.hasCarrierSpecified()) {
            LoadingThread thread = new LoadingThread(settings);
            thread.start(); 
            status.setCarrierNotSpecified(false);
        } else {
            status.setCarrierNotSpecified(true);
        }
        // This broadcast goes out at once, before any load finishes; a second one follows when the
        // loader thread is done.
        sendStatusUpdated();
    }
    
    private void sendStatusUpdated() {
    	Intent intent = new Intent(ACTION)
    		.putExtra(DATA_TAG, getStatus());
    	sendBroadcast(intent);
    }
    
    private class LoadingThread extends Thread {
        private final Settings settings;
        public LoadingThread(Settings settings) {
            this.settings = settings;           
        }

        public void run() {
            try {
                Carrier c = settings.loadCarrier();                    
                status.setCarrier(c);
            } catch (Exception e) {
                // Keeps any earlier carrier; if the exception has no message, the status looks as
                // if it were still loading.
                status.setErrorMessage(e.getMessage());
            }              
            handler.sendEmptyMessage(0);
        }
        
        /**
         * Built while the thread object is constructed in startLoading, so it belongs to the
         * service's thread, and the finished load is broadcast from there rather than from the
         * loader thread.
         */
        private Handler handler = new Handler() {
        	public void handleMessage(Message msg) {
        		sendStatusUpdated();
        	}
        };
       
    }
    
    public class CarrierLoadBinder extends Binder {
        public CarrierLoadService getService() {
            return CarrierLoadService.this;
        }
    }
}
