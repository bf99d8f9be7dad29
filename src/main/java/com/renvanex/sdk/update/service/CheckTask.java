/*
 * Timer tick that asks the owning service to check the given URL for updates, on the timer's
 * thread.
 */
package com.renvanex.sdk.update.service;

import java.util.TimerTask;

class CheckTask extends TimerTask {

	final UpdateService owner;
	final String url;

	CheckTask(UpdateService service, String url) {
		this.owner = service;
		this.url = url;
	}

	@Override
	public void run() {
		this.owner.requestUpdate(this.url);
	}
}
