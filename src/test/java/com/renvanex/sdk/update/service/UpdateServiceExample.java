/*
 * Manual end-to-end run of UpdateService against a real check URL. It copies a given APK into the
 * files directory as the installed APK, fakes a connected Wi-Fi network, starts the service with
 * the checkURL extra and triggers one check. It then prints the recorded update types, the patch
 * results and the size of the rebuilt APK.
 */
package com.renvanex.sdk.update.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * mvn -q test -Dtest=UpdateServiceExample -Dcheck.url=URL -Dapk=INSTALLED_APK
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File installed = new File(context.getFilesDir(), "installed.apk");
        Files.copy(Paths.get(System.getProperty("apk")), installed.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // ApkPatcher.getApkPath reads sourceDir, so the patch is applied to this copy.
        context.getApplicationInfo().sourceDir = installed.getPath();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class,
                new Intent(context, UpdateService.class).putExtra("checkURL", System.getProperty("check.url")));
        UpdateService service = controller.create().startCommand(0, 1).get();

        new CheckTask(service, service.checkUrl).run();
        // Idles the paused main looper so UpdateHandler's messages run, for up to 400 rounds of 25
        // ms (about ten seconds), until a patch result is recorded.
        for (int i = 0; i < 400 && context.getSharedPreferences("HadPatchFile", 0).getAll().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        System.out.println("UpdateType: " + context.getSharedPreferences("UpdateType", 0).getAll());
        System.out.println("HadPatchFile: " + context.getSharedPreferences("HadPatchFile", 0).getAll());
        File apk = new File(context.getFilesDir(), "patch/update.apk");
        // File.length is 0 when no APK was written.
        System.out.println("new APK: " + apk + " (" + apk.length() + " bytes)");
        controller.destroy();
    }
}
