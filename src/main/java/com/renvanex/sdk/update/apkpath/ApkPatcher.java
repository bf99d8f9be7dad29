/*
 * Rebuilds an APK by applying a bsdiff patch to the installed APK, with both files read whole into
 * memory. getApkPath takes the installed APK's path from the application info. The result is
 * written to patch/update.apk under the app's files directory.
 */
package com.renvanex.sdk.update.apkpath;

import android.content.Context;
import android.util.Log;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * 用bsdiff补丁把已安装的APK合成为新APK
 */
public class ApkPatcher {

	private static final String TAG = "ApkPatcher";

	public static String getApkPath(Context context) {
		return context.getApplicationInfo().sourceDir;
	}

	/**
	 * 新APK写到应用目录下的 patch/update.apk。返回1表示成功，-1读取失败，-3补丁无法应用
	 */
	public static int patchApk(Context context, String apkPath, String patchPath) {
		byte[] apk;
		byte[] patch;
		try {
			apk = Files.readAllBytes(new File(apkPath).toPath());
			patch = Files.readAllBytes(new File(patchPath).toPath());
		} catch (Exception e) {
			Log.e(TAG, "read failed: " + e);
			return -1;
		}
		File newApk = new File(new File(context.getFilesDir(), "patch"), "update.apk");
		newApk.getParentFile().mkdirs();
		// Failing to open the output file is also caught below, so it too reports -3; any partial
		// output is deleted on failure.
		try (OutputStream out = new FileOutputStream(newApk)) {
			Patch.patch(apk, patch, out);
		} catch (Exception e) {
			Log.e(TAG, "patch failed: " + e);
			newApk.delete();
			return -3;
		}
		return 1;
	}
}
