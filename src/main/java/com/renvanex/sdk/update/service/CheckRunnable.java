/*
 * Performs one update check: a GET to the service's checkUrl with empty credentials and a default
 * RequestConfig, handing the response text to handleResult.
 */
package com.renvanex.sdk.update.service;

import com.geetest.onepassv2.config.RequestConfig;
import com.geetest.onepassv2.network.HttpUtil;

class CheckRunnable implements Runnable {

	final UpdateService owner;

	CheckRunnable(UpdateService service) {
		this.owner = service;
	}

	@Override
	public void run() {
		this.owner.handleResult(HttpUtil.sendGetRequest(this.owner.checkUrl, "", "", null, "", "",
				new RequestConfig()));
	}
}
