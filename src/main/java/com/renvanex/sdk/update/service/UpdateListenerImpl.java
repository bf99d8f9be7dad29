/*
 * Clears the service's downloading flag when a PatchTask ends, and after a successful download
 * asks the service to apply the patch.
 */
package com.renvanex.sdk.update.service;

import com.renvanex.sdk.update.download.UpdateListener;

class UpdateListenerImpl implements UpdateListener {

	final UpdateService owner;

	UpdateListenerImpl(UpdateService service) {
		this.owner = service;
	}

	@Override
	public void onFinished() {
		this.owner.downloading = false;
		this.owner.applyPatch();
	}

	@Override
	public void onFailed() {
		this.owner.downloading = false;
	}
}
