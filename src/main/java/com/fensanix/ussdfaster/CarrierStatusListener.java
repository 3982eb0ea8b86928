package com.fensanix.ussdfaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fensanix.ussdfaster.prefs.CarrierLoadService;
import com.fensanix.ussdfaster.prefs.LoadingStatus;

/**
 * Listens to status broadcasts sent by {@link CarrierLoadService} and applies them to {@link USSDFaster}
 */
public class CarrierStatusListener extends BroadcastReceiver {
	private final USSDFaster faster;
	
	public CarrierStatusListener(USSDFaster faster) {
		this.faster = faster;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LoadingStatus status = CarrierLoadService.getStatus(intent);
		// The held activity supplies both the resources for the status text and the display
		// target, so it must outlive this receiver.
		CarrierLoadService.applyStatusToDisplayer(faster.getResources(), status, faster);
	}

}
