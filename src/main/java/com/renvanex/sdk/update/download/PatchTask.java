/*
 * Downloads one URL into the app's patch directory as a Runnable. It streams into a .part file and
 * renames it to the final name only after a complete, uncancelled read, then reports the outcome
 * through UpdateListener. running and cancelled are volatile so other threads can poll the task
 * and stop a download in progress.
 */
package com.renvanex.sdk.update.download;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载补丁文件到应用目录
 */
public class PatchTask implements Runnable {

	private static final String TAG = "PatchTask";
	private final String url;
	private final File file;
	private final UpdateListener listener;
	private volatile boolean running = false;
	private volatile boolean cancelled = false;

	public PatchTask(Context context, String url, UpdateListener listener) {
		this.url = url;
		// Uri.encode escapes slashes and colons, so the whole URL becomes one file name directly
		// under patch.
		this.file = new File(new File(context.getFilesDir(), "patch"),
				Uri.encode(url));
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public File getPatchFile() {
		return file.exists() ? file : null;
	}

	public boolean isRunning() {
		return running;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		running = true;
		// Cleared at the start of each run, so a cancel made before run has no effect.
		cancelled = false;
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int len;
			while (!cancelled && (len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			// A cancelled or unrenamed download falls through to delete the .part file and call
			// onFailed, as does an HTTP error status, which makes getInputStream throw; running is
			// cleared before either callback.
			if (!cancelled && part.renameTo(file)) {
				running = false;
				listener.onFinished();
				return;
			}
		} catch (Exception e) {
			Log.e(TAG, "download " + url + " failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		part.delete();
		running = false;
		listener.onFailed();
	}
}
