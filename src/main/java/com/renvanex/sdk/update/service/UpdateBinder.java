/*
 * Binder returned to clients; getService hands back the same service object that created it.
 */
package com.renvanex.sdk.update.service;

class UpdateBinder extends ServiceBinder {

	final UpdateService owner;

	UpdateBinder(UpdateService service) {
		this.owner = service;
	}

	@Override
	public UpdateService getService() {
		return this.owner;
	}
}
