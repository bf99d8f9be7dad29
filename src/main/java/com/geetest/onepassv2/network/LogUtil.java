/*
 * Writes log lines to the Android log from a dedicated HandlerThread instead of the caller's
 * thread. debug and error both go through post. post creates a Worker when none exists or when the
 * shared WorkerState flag is down. It then queues a Task to the worker's handler, carrying the
 * priority, the message and the calling thread's name. Worker.finish lowers the flag and quits the
 * thread once already queued messages are done, so the next post starts a fresh Worker.
 */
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

    /**
     * Synchronized on the class so two threads can't each create a Worker; finish takes the same
     * lock before clearing the field.
     */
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
        static Task format(HandlerThread executor, int priority, String message, String threads) {
            return new Task(priority, message, threads + " -> " + executor.getName());
        }

        void dispatch(Task line) {
            Log.println(line.priority, TAG, line.message + " [" + line.threads + "]");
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

            final int priority;

            final String message;

            final String threads;

            Task(int priority, String message, String threads) {
                this.priority = priority;
                this.message = message;
                this.threads = threads;
            }
        }
    }
}
