/*
 * Callbacks that PatchTask.run ends with, on the thread that ran the download.
 */
package com.renvanex.sdk.update.download;

/**
 * 补丁下载结果回调
 */
public interface UpdateListener {

    void onFinished();

    void onFailed();
}
