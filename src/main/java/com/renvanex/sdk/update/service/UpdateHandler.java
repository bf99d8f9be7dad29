/*
 * Runs on the main looper and turns message 13 into a downloadPatch call, taking the patch URL
 * from its data bundle under downloadURL; other messages are ignored.
 */
package com.renvanex.sdk.update.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UpdateHandler extends Handler {

	final UpdateService owner;

	UpdateHandler(UpdateService service) {
		super(Looper.getMainLooper());
		this.owner = service;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 13) {
			this.owner.downloadPatch(msg.getData().getString("downloadURL"));
		}
	}
}
