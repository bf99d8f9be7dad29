// Stand-in for the plugin host's API (com.renvanex.ymnsdk), which no registry serves: not rebuilt.
package com.renvanex.ymnsdk.feature;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Base class of a plugin: the host gives it its activity and settings and calls its hooks. */
public abstract class YmnPluginWrapper {

    private final Map<String, String> properties = new HashMap<>();

    private Activity activity;

    /** Called by the host with the plugin's settings (app_id, app_name, ...). */
    public void setProperties(Map<String, String> settings) {
        properties.putAll(settings);
    }

    public String getPropertie(String key) {
        return properties.get(key);
    }

    public void onInit(Context context) {
        activity = (Activity) context;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Hands a result back to the host, which writes it to its log. */
    public void sendResult(int code, String message) {
        Log.i("YmnSdk", getPluginName() + " result " + code + ": " + message);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public abstract String getPluginId();

    public abstract String getPluginName();

    public abstract int getPluginVersion();

    public abstract String getSdkVersion();
}
