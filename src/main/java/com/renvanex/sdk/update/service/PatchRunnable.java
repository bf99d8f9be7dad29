/*
 * Reruns the service's current patchTask on this thread; patchTask must already be set.
 */
package com.renvanex.sdk.update.service;

class PatchRunnable implements Runnable {

	final UpdateService owner;

	PatchRunnable(UpdateService service) {
		this.owner = service;
	}

	@Override
	public void run() {
		this.owner.patchTask.run();
	}
}
