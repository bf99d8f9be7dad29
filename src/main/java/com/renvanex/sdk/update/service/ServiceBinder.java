/*
 * Lets bound clients cast the binder from onBind and reach the service instance.
 */
package com.renvanex.sdk.update.service;

import android.os.Binder;

/**
 * 绑定客户端通过它拿到服务
 */
public abstract class ServiceBinder extends Binder {

	public abstract UpdateService getService();
}
