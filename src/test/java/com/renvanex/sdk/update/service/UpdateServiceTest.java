/*
 * Drives UpdateService end to end against a loopback server. The check endpoint returns a JSON
 * list with one update, and every other path serves a bsdiff patch that turns oldApk into newApk.
 * Tests feed check results to handleResult or call downloadPatch, then pump the main looper so
 * UpdateHandler's messages run. They read the outcome from the UpdateType and HadPatchFile
 * preferences and from the rebuilt APK at patch/update.apk.
 */
package com.renvanex.sdk.update.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] oldApk = "PK old apk, version one, with some shared bytes".getBytes(StandardCharsets.UTF_8);
    private final byte[] newApk = "PK new apk, version two, with some shared bytes and more".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    /**
     * Volatile because the server thread reads patch and check while tests swap them; a null patch
     * makes the server answer 404.
     */
    private volatile byte[] patch;
    private volatile String check;
    private ServiceController<UpdateService> controller;
    private UpdateService service;
    private String patchUrl;

    @Before
    public void start() throws Exception {
        ByteArrayOutputStream diff = new ByteArrayOutputStream();
        Diff.diff(oldApk, newApk, diff);
        patch = diff.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Any path but /check gets the patch bytes, so the path in the patch URL is arbitrary.
            byte[] body = ex.getRequestURI().getPath().equals("/check")
                    ? check.getBytes(StandardCharsets.UTF_8) : patch;
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        patchUrl = base + "/p/2.patch";
        check = checkJson(1);
        File installed = new File(context.getFilesDir(), "installed.apk");
        Files.write(installed.toPath(), oldApk);
        // ApkPatcher reads the installed APK from sourceDir, so pointing it at oldApk lets the
        // patch reproduce newApk.
        context.getApplicationInfo().sourceDir = installed.getPath();
        setWifi(true);
        controller = Robolectric.buildService(UpdateService.class,
                new Intent(context, UpdateService.class).putExtra("checkURL", base + "/check"));
        service = controller.create().startCommand(0, 1).get();
    }

    @After
    public void stop() {
        controller.destroy();
        server.stop(0);
    }

    private String checkJson(int type) {
        // One update, version 2.0, with the same URL for plain and HTTPS download, the exact patch
        // size and the given updateType.
        return "{\"code\":0,\"message\":\"ok\",\"data\":[{\"updateVersion\":\"2.0\",\"updateUrl\":\"" + patchUrl
                + "\",\"updateHttpsUrl\":\"" + patchUrl + "\",\"updatePatchSize\":" + patch.length
                + ",\"updateType\":" + type + "}]}";
    }

    private void setWifi(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up));
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds; each round idles the main looper because
        // Robolectric holds its messages until then.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private File newApkFile() {
        return new File(context.getFilesDir(), "patch/update.apk");
    }

    private void awaitDownloadEnd() throws InterruptedException {
        // patchTask being set, downloading cleared and the task no longer running together mean
        // one download attempt has finished.
        await(() -> service.patchTask != null && !service.downloading && !service.patchTask.isRunning());
    }

    @Test
    public void firstTickChecksDownloadsAndAppliesThePatch() throws Exception {
        new CheckTask(service, service.checkUrl).run();

        await(() -> prefs("HadPatchFile").contains(patchUrl));
        // UpdateType maps the version to its type, and HadPatchFile maps the patch URL to
        // ApkPatcher's result, 1 for success.
        assertEquals(1, prefs("UpdateType").getInt("2.0", -1));
        assertEquals(1, prefs("HadPatchFile").getInt(patchUrl, 0));
        assertArrayEquals(newApk, Files.readAllBytes(newApkFile().toPath()));
    }

    @Test
    public void checkWithErrorCodeOrNoPatchRecordsNothing() {
        // A nonzero code and an empty data list both leave UpdateType untouched.
        service.handleResult("{\"code\":1,\"message\":\"no\",\"data\":[{\"updateVersion\":\"2.0\"}]}");
        service.handleResult("{\"code\":0,\"message\":\"none\",\"data\":[]}");
        assertTrue(prefs("UpdateType").getAll().isEmpty());
    }

    @Test
    public void typeTwoIsRecordedButNotDownloaded() {
        // Type 2 is stored but starts no download, so patchTask stays null.
        service.handleResult(checkJson(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs("UpdateType").getInt("2.0", -1));
        assertNull(service.patchTask);
        assertFalse(service.downloading);
    }

    @Test
    public void noDownloadWithoutWifiAndPendingDownloadResumesWhenWifiReturns() throws Exception {
        setWifi(false);
        // Without Wi-Fi a type 1 update creates no download task.
        service.handleResult(checkJson(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.patchTask);

        setWifi(true);
        byte[] served = patch;
        String typeZero = checkJson(0);
        // With the patch removed the server answers 404, so this type 0 download fails and leaves
        // no patch file.
        patch = null;
        service.handleResult(typeZero);
        shadowOf(Looper.getMainLooper()).idle();
        awaitDownloadEnd();
        assertNull(service.patchTask.getPatchFile());

        patch = served;
        // The connectivity broadcast reaches ConnectivityReceiver, which retries through
        // startDownload now that the patch is served again.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> prefs("HadPatchFile").getInt(patchUrl, 0) == 1);
        assertArrayEquals(newApk, Files.readAllBytes(newApkFile().toPath()));
    }

    @Test
    public void patchRecordedAsDoneIsNotAppliedAgain() throws Exception {
        // A stored 1 for the URL marks the patch as applied; the download still runs and keeps its
        // file, but no new APK is built.
        prefs("HadPatchFile").edit().putInt(patchUrl, 1).commit();
        service.downloadPatch(patchUrl);
        awaitDownloadEnd();
        assertTrue(service.patchTask.getPatchFile() != null);
        assertFalse(newApkFile().exists());
    }

    @Test
    public void brokenPatchRecordsANegativeCode() throws Exception {
        // Bytes that are not a bsdiff patch download fine but fail in ApkPatcher, which records a
        // negative code and leaves no output file.
        patch = "not a bsdiff patch".getBytes(StandardCharsets.UTF_8);
        service.downloadPatch(patchUrl);
        await(() -> prefs("HadPatchFile").contains(patchUrl));
        assertTrue(prefs("HadPatchFile").getInt(patchUrl, 0) < 0);
        assertFalse(newApkFile().exists());
    }

    @Test
    public void bindGivesTheRunningService() {
        // onBind's binder must hand back this very service instance.
        ServiceBinder binder = (ServiceBinder) service.onBind(new Intent());
        assertSame(service, binder.getService());
    }
}
