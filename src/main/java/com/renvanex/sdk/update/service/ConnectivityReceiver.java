/*
 * Resumes patch downloads: on any broadcast it receives, it calls startDownload if the service
 * reports a network connection; the tests show Wi-Fi returning retries a failed download.
 */
package com.renvanex.sdk.update.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {

	final UpdateService owner;

	ConnectivityReceiver(UpdateService service) {
		this.owner = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (this.owner.isNetworkConnected()) {
			this.owner.startDownload();
		}
	}
}
