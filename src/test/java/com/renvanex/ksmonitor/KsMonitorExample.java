/*
 * Runs the plugin the way its host would and prints what it logs, driven by system properties. It
 * fills the plugin's app_id and app_name settings, sets the channel and host activity, and writes
 * android_id into secure settings. It then runs onInit, a granted phone-state permission result,
 * and each requested @YFunction by name, followed by a resume and a pause. Finally it prints the
 * agent's log lines.
 */
package com.renvanex.ksmonitor;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.renvanex.platform.executor.AppConfig;
import com.renvanex.ymnsdk.YmnSdkWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The plugin host's part: mvn -q test -Dtest=KsMonitorExample -Dcalls=ymnks_onPay:12.5,ymnks_onRegister -Dandroid_id=a1b2c3
 */
@RunWith(RobolectricTestRunner.class)
public class KsMonitorExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KsMonitorInterface plugin = new KsMonitorInterface();
        Map<String, String> settings = new HashMap<>();
        settings.put("app_id", System.getProperty("app_id", "90001"));
        settings.put("app_name", System.getProperty("app_name", "demo"));
        plugin.setProperties(settings);
        AppConfig.setChannelId(System.getProperty("channel", "ch1"));
        YmnSdkWrapper.setActivity(activity);
        // Without -Dandroid_id this stores null; KsMonitorInterfaceTest shows a null id ends up as
        // an empty oaid.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("android_id"));
        System.out.println("plugin " + plugin.getPluginId() + " " + plugin.getPluginName() + " v"
                + plugin.getPluginVersion() + " sdk " + plugin.getSdkVersion());

        plugin.onInit(activity);
        plugin.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Each comma-separated entry is a name or name:argument; the split limit of 2 keeps later
        // colons inside the argument, so ymnks_onPay:12.5 passes "12.5".
        for (String call : System.getProperty("calls", "").split(",")) {
            String[] nameArg = call.split(":", 2);
            for (Method m : KsMonitorInterface.class.getDeclaredMethods()) {
                YFunction f = m.getAnnotation(YFunction.class);
                if (f != null && f.name().equals(nameArg[0])) {
                    m.setAccessible(true);
                    // Every method whose annotation name matches is invoked, with one String
                    // argument when given and none otherwise; a count mismatch makes invoke throw
                    // IllegalArgumentException.
                    m.invoke(plugin, (Object[]) (nameArg.length > 1 ? new String[]{nameArg[1]} : new String[0]));
                }
            }
        }
        plugin.onResume();
        plugin.onPause();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TurboAgent")) {
            System.out.println("TurboAgent: " + item.msg);
        }
    }
}
