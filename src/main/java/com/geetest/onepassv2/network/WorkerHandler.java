/*
 * Handles messages on the given Looper for a LogUtil.Worker: what 0 formats a Task and hands it to
 * the owner's dispatch, and what 1 calls finish. Messages are skipped while WorkerState is
 * inactive or the thread is interrupted.
 */
package com.geetest.onepassv2.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WorkerHandler extends Handler {

    final LogUtil.Worker owner;

    WorkerHandler(LogUtil.Worker worker, Looper looper) {
        super(looper);
        this.owner = worker;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Thread.interrupted() also clears the flag, so later messages are handled again.
        if (!Thread.interrupted() && WorkerState.isActive()) {
            if (msg.what == 0) {
                LogUtil.Worker.Task task = (LogUtil.Worker.Task) msg.obj;
                this.owner.dispatch(LogUtil.Worker.format(
                        this.owner.executor, task.priority, task.message, task.threads));
            } else if (msg.what == 1) {
                LogUtil.Worker.finish();
            }

        }
    }
}
