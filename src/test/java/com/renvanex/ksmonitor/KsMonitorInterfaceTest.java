/*
 * Tests the plugin through the host calls it expects. Settings, channel and activity are set
 * before each test, onInit and the permission result drive start-up, and @YFunction methods are
 * called reflectively by name. Results are read from the log tags written by the agent and by the
 * SDK wrapper.
 */
package com.renvanex.ksmonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.renvanex.platform.executor.AppConfig;
import com.renvanex.ymnsdk.YmnSdkWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KsMonitorInterfaceTest {

    private Activity activity;
    private final KsMonitorInterface plugin = new KsMonitorInterface();

    @Before
    public void host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> settings = new HashMap<>();
        settings.put("app_id", "90001");
        settings.put("app_name", "demo");
        plugin.setProperties(settings);
        AppConfig.setChannelId("ch7");
        YmnSdkWrapper.setActivity(activity);
    }

    private static String logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).collect(Collectors.joining("\n"));
    }

    /** Calls a plugin function by its @YFunction name, as the host does. */
    private void call(String name, Object... args) throws Exception {
        for (Method m : KsMonitorInterface.class.getDeclaredMethods()) {
            YFunction f = m.getAnnotation(YFunction.class);
            if (f != null && f.name().equals(name)) {
                m.setAccessible(true);
                m.invoke(plugin, args);
                return;
            }
        }
        throw new AssertionError("no function " + name);
    }

    @Test
    public void initAsksForPhoneStateAndStartsTurboAgentAfterTheResult() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        plugin.onInit(activity);

        // Plugin id, name, version and SDK version are fixed values.
        assertEquals("105 ksmonitor 4 1.0.4", plugin.getPluginId() + " " + plugin.getPluginName() + " "
                + plugin.getPluginVersion() + " " + plugin.getSdkVersion());
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Nothing reaches the agent until the permission result arrives.
        assertEquals("", logged("TurboAgent"));

        plugin.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The init line carries app_name as value, then app_id, the channel, and the ANDROID_ID as
        // oaid.
        assertEquals("init value=demo appId=90001 channel=ch7 oaid=a1b2c3", logged("TurboAgent"));
    }

    @Test
    public void initBelow23SendsResultAndStartsAtOnceWithEmptyOaid() {
        // With targetSdkVersion 22, below 23, no permission request is made: the plugin reports
        // result 2210 through the SDK wrapper's log and starts straight away.
        activity.getApplicationInfo().targetSdkVersion = 22;
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        plugin.onInit(activity);

        assertTrue(logged("YmnSdk").contains("ksmonitor result 2210"));
        // A null ANDROID_ID is logged as an empty oaid.
        assertEquals("init value=demo appId=90001 channel=ch7 oaid=", logged("TurboAgent"));
    }

    @Test
    public void functionsAndPageEventsReachTurboAgentParsed() throws Exception {
        plugin.onInit(activity);
        // An empty permission result still starts the agent; the log is then cleared so only the
        // calls below are checked.
        plugin.onRequestPermissionsResult(0, new String[0], new int[0]);
        ShadowLog.clear();

        call("ymnks_onAppActive");
        call("ymnks_onPay", "12.5");
        call("ymnks_onGameCreateRole", "mage");
        call("ymnks_onGameUpgradeRole", "7");
        plugin.onResume();
        plugin.onPause();

        String log = logged("TurboAgent");
        // Each call logs its name, the argument as value (null when there is none) and the app id.
        assertTrue(log, log.startsWith("onAppActive value=null appId=90001"));
        assertTrue(log, log.contains("onPay value=12.5 "));
        assertTrue(log, log.contains("onGameCreateRole value=mage "));
        assertTrue(log, log.contains("onGameUpgradeRole value=7 "));
        // Page events use the activity's simple class name as value.
        assertTrue(log, log.contains("onPageResume value=Activity "));
        assertTrue(log, log.contains("onPagePause value=Activity "));
        try {
            // onOrderPayed parses its argument as a number; invoke wraps the NumberFormatException
            // in InvocationTargetException.
            call("ymnks_onOrderPayed", "twelve");
            throw new AssertionError("parsed a non-number");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
    }
}
