/*
 * Replaces the service's patchTask with a new download for the URL, reporting to the service's
 * callback, and runs it synchronously on the current thread.
 */
package com.renvanex.sdk.update.service;

import com.renvanex.sdk.update.download.PatchTask;

class DownloadRunnable implements Runnable {

	final UpdateService owner;
	final String url;

	DownloadRunnable(UpdateService service, String url) {
		this.owner = service;
		this.url = url;
	}

	@Override
	public void run() {
		this.owner.patchTask = new PatchTask(this.owner, this.url, this.owner.callback);
		this.owner.patchTask.run();
	}
}
