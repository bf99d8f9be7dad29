// Stand-in for the ad-conversion reporting SDK (com.kwai.monitor.log), an ad service: not rebuilt.
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

/** Keeps the config from init and writes each event to the log instead of reporting it. */
public class TurboAgent {

    private static final String TAG = "TurboAgent";

    private static TurboConfig config;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        report("init", config.appName);
    }

    private static void report(String event, Object value) {
        if (config == null) {
            Log.w(TAG, event + " before init");
            return;
        }
        // This stub only writes each event to the log, while the real SDK sends conversion events
        // to its ad service.
        Log.i(TAG, event + " value=" + value + " appId=" + config.appId + " channel="
                + config.appChannel + " oaid=" + config.oaidProxy.getOAID());
    }

    public static void onAppActive() {
        report("onAppActive", null);
    }

    public static void onNextDayStay() {
        report("onNextDayStay", null);
    }

    public static void onWeekStay() {
        report("onWeekStay", null);
    }

    public static void onRegister() {
        report("onRegister", null);
    }

    public static void onFormSubmit() {
        report("onFormSubmit", null);
    }

    public static void onAffairFinish() {
        report("onAffairFinish", null);
    }

    public static void onCreditGrant() {
        report("onCreditGrant", null);
    }

    public static void onPay(double money) {
        report("onPay", money);
    }

    public static void onGoodsView(double money) {
        report("onGoodsView", money);
    }

    public static void onAddShoppingCart(double money) {
        report("onAddShoppingCart", money);
    }

    public static void onOrderSubmit(double money) {
        report("onOrderSubmit", money);
    }

    public static void onOrderPayed(double money) {
        report("onOrderPayed", money);
    }

    public static void onGameCreateRole(String role) {
        report("onGameCreateRole", role);
    }

    public static void onGameUpgradeRole(int level) {
        report("onGameUpgradeRole", level);
    }

    public static void onGameWatchRewardVideo() {
        report("onGameWatchRewardVideo", null);
    }

    public static void onGameConsumption(double value) {
        report("onGameConsumption", value);
    }

    public static void onPageResume(Activity activity) {
        report("onPageResume", activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        report("onPagePause", activity.getClass().getSimpleName());
    }
}
