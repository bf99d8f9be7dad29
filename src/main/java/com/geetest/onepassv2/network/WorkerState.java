/*
 * A volatile flag shared with LogUtil: Worker's constructor raises it and finish lowers it.
 */
package com.geetest.onepassv2.network;

/**
 * 日志工作线程的状态
 */
class WorkerState {

    static volatile boolean active = false;

    static boolean isActive() {
        return active;
    }
}
