// Stand-in for the plugin host's API (com.renvanex.ymnsdk), which no registry serves: not rebuilt.
package com.renvanex.ymnsdk.util;

import android.util.Log;

public class Logger {

    public static void e(String msg) {
        Log.e("YmnSdk", msg);
    }
}
