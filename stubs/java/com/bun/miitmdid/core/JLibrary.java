// Stand-in for the device-identifier SDK (com.bun.miitmdid, com.bun.supplier), a device service: not rebuilt.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    /** The SDK loads its native part here; the stand-in has none. */
    public static void InitEntry(Context context) {
    }
}
