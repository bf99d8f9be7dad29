package com.geetest.onepassv2.network;

import android.os.HandlerThread;
import android.util.Log;

/**
 * 日志工具类，日志行在工作线程中写出
 */
public class LogUtil {

    private static final String TAG = "Geetest_OnePass";

    private static Worker worker;

    public static void debug(String msg) {
        post(Log.DEBUG, msg);
    }

    public static void error(String msg) {
        post(Log.ERROR, msg);
    }

    private static synchronized void post(int priority, String msg) {
        if (worker == null || !WorkerState.isActive()) {
            worker = new Worker();
        }
        worker.handler.obtainMessage(0,
                new Worker.Task(priority, msg, Thread.currentThread().getName())).sendToTarget();
    }

    static class Worker {

        final HandlerThread executor = new HandlerThread(TAG);

        private final WorkerHandler handler;

        Worker() {
            executor.start();
            handler = new WorkerHandler(this, executor.getLooper());
            WorkerState.active = true;
        }

        /**
         * 在工作线程中组成日志行：消息，发出它的线程与写出它的线程
         */
        static Task execute(HandlerThread executor, int key, String value, String extra) {
            return new Task(key, value, extra + " -> " + executor.getName());
        }

        void dispatch(Task line) {
            Log.println(line.key, TAG, line.value + " [" + line.extra + "]");
        }

        static void finish() {
            WorkerState.active = false;
            synchronized (LogUtil.class) {
                if (worker != null) {
                    worker.executor.quitSafely();
                    worker = null;
                }
            }
        }

        static class Task {

            final int key;

            final String value;

            final String extra;

            Task(int key, String value, String extra) {
                this.key = key;
                this.value = value;
                this.extra = extra;
            }
        }
    }
}
