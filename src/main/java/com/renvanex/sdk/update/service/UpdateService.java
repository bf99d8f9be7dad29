/*
 * Polls an update endpoint in the background, then downloads and applies APK patches.
 * onStartCommand stores the check URL and starts a repeating timer that runs CheckTask.
 * handleResult parses the JSON reply, records the update type per version in preferences and posts
 * message 13 with the HTTPS patch URL to UpdateHandler. downloadPatch and startDownload run
 * downloads on new threads, only over Wi-Fi. applyPatch patches the installed APK once per patch
 * URL and caches the outcome. The helper objects are constructed with this service and share its
 * package-private fields.
 */
package com.renvanex.sdk.update.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.renvanex.sdk.update.apkpath.ApkPatcher;
import com.renvanex.sdk.update.download.PatchTask;
import com.renvanex.sdk.update.download.UpdateListener;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateService extends Service {

	private static final String TAG = "UpdateService";
	/**
	 * Current download. Its URL decides whether downloadPatch restarts or resumes, and its file is
	 * what applyPatch patches.
	 */
	PatchTask patchTask = null;
	String checkUrl = "";
	private Timer timer = null;
	boolean bound = false;
	/**
	 * Guards against starting a second download; set here when a download thread is started.
	 */
	boolean downloading = false;
	Handler handler = new UpdateHandler(this);
	UpdateListener callback = new UpdateListenerImpl(this);
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
	private final ServiceBinder binder = new UpdateBinder(this);


	/**
	 * Created only once per service: the first run comes after 10 minutes (600000 ms), then one
	 * every 30 minutes (1800000 ms). Later calls with another URL are ignored until onDestroy
	 * clears the timer.
	 */
	private void startTimer(String url) {
		if (null == this.timer) {
			this.timer = new Timer();
			this.timer.schedule(new CheckTask(this, url), 1000 * 60 * 10, 1000 * 60 * 30);
		}
	}

	void requestUpdate(String url) {
		Log.i(TAG, "URL = " + url);
		// Null or empty URLs start nothing; otherwise CheckRunnable runs on a new thread.
		if (null != url && url.length() > 0) {
			Thread thread = new Thread(new CheckRunnable(this));
			thread.start();
		}
	}

	void handleResult(String result) {
		Log.i(TAG, "result = " + result);
		if (null != result && result.length() > 0) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				// Only a reply with code 0 is processed. Missing keys throw JSONException, which
				// is printed, and the reply is ignored.
				if (null != json && json.getInt("code") == 0) {
					String message = json.getString("message");
					JSONArray patchArray = json.getJSONArray("data");
					// Only the first patch entry is used.
					if (!patchArray.isNull(0)) {
						JSONObject patch = patchArray.getJSONObject(0);
						String patchVersion = patch.getString("updateVersion");
						String patchUrl = patch.getString("updateUrl");
						String patchUrlHttps = patch.getString("updateHttpsUrl");
						int patchSize = patch.getInt("updatePatchSize");
						int updateType = patch.getInt("updateType");

						SharedPreferences settings = getApplicationContext().getSharedPreferences("UpdateType",
								Context.MODE_PRIVATE);
						Editor editor = settings.edit();
						// The update type is stored under the version string, so a later reply for
						// the same version overwrites it.
						editor.putInt(patchVersion, updateType);
						editor.commit();

						// Only types 0 and 1 hand the HTTPS URL to the handler as message 13;
						// other types are only recorded.
						if (updateType == 1 || updateType == 0) {
							Message msg = new Message();
							msg.what = 13;
							// getData creates the Bundle attached to the message, so the URL put
							// here travels with it.
							Bundle data = msg.getData();
							data.putString("downloadURL", patchUrlHttps);
							handler.sendMessage(msg);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only for a connected Wi-Fi network, so downloads are skipped on mobile data or when
	 * offline.
	 */
	final boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo niWIFI = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return niWIFI != null && niWIFI.isConnected();
	}

	/**
	 * Returns -2 when there is no task or file, and 1 if preferences already hold 1 for this patch
	 * URL. Otherwise it returns ApkPatcher's result and stores it. E.g. a first run for a URL
	 * finds the default -4, patches and saves the result; a later call that finds 1 saved skips
	 * patching.
	 */
	int applyPatch() {
		int retVal = -2;
		if (null != patchTask && patchTask.getPatchFile() != null) {
			SharedPreferences settings = getApplicationContext().getSharedPreferences("HadPatchFile",
					Context.MODE_PRIVATE);

			int hadPatch = settings.getInt(patchTask.getUrl(), -4);

			Log.i(TAG, " hadpatch = " + hadPatch);

			if (hadPatch == 1) {
				retVal = 1;
			} else {
				String apkFilePath = ApkPatcher.getApkPath(getApplicationContext());
				retVal = ApkPatcher
                        .patchApk(getApplicationContext(), apkFilePath, patchTask.getPatchFile().getAbsolutePath());

				Editor editor = settings.edit();
				editor.putInt(patchTask.getUrl(), retVal);
				editor.commit();
			}
		}
		return retVal;
	}

	public final void cancelDownload(){
		if (null != patchTask) {
			patchTask.cancel();
		}
	}
	public final void downloadPatch(String url) {
		// A new or different URL cancels the old task and starts DownloadRunnable, while the same
		// URL resumes through startDownload. Nothing happens off Wi-Fi or while downloading is
		// true.
		if (isNetworkConnected() && !downloading) {
			if (null == patchTask || !url.equals(patchTask.getUrl())) {
				cancelDownload();
				downloading = true;
				Thread thread = new Thread(new DownloadRunnable(this, url));
				thread.start();
			} else {
				Log.i(TAG, "downloadPathFile  startDownload");
				startDownload();
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "onBind");
		return this.binder;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Listens for connectivity changes for the service's whole life; onDestroy unregisters the
		// receiver.
		if (null != connectivityReceiver) {
			registerReceiver(connectivityReceiver, filter);
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Errors while unregistering or cancelling are swallowed, so super.onDestroy always runs.
		try {
			if (null != connectivityReceiver) {
				unregisterReceiver(connectivityReceiver);
			}
			if (null != timer) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("checkURL");
		// START_REDELIVER_INTENT below has the system restart the service with this same intent,
		// so checkURL is read again after the process is killed.
		checkUrl = url;
		startTimer(url);
		return START_REDELIVER_INTENT;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");

		bound = false;
		return super.onUnbind(intent);
	}

	public final void startDownload() {
		// Starts PatchRunnable only on Wi-Fi, and only with an existing task that is not already
		// running.
		if (null != patchTask && isNetworkConnected()) {
			if (!patchTask.isRunning()) {
				Thread thread = new Thread(new PatchRunnable(this));
				thread.start();
			}
		}
	}
}
