// Stand-in for the plugin host's API (com.renvanex.ymnsdk), which no registry serves: not rebuilt.
package com.renvanex.ymnsdk;

import android.app.Activity;

/** The host's calls that a plugin makes. */
public class YmnSdkWrapper {

    private static Activity activity;

    /** Called by the host with the activity it runs in. */
    public static void setActivity(Activity current) {
        activity = current;
    }

    /** Asks the host's activity for the permissions; the host forwards the result to the plugins. */
    public static void requestPermisssion(PermissionCallback callback, String[] permissions) {
        activity.requestPermissions(permissions, 0);
        callback.onFinish();
    }

    public interface PermissionCallback {
        void onFinish();
    }
}
