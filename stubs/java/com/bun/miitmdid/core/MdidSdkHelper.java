// Stand-in for the device-identifier SDK (com.bun.miitmdid, com.bun.supplier), a device service: not rebuilt.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;

/** Answers at once with the device's ANDROID_ID as the OAID. */
public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            listener.OnSupport(false, null);
            return 1008612;
        }
        listener.OnSupport(true, () -> id);
        return 0;
    }
}
