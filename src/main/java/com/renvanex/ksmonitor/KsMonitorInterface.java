/*
 * Bridges a host plugin framework to TurboAgent event reporting. On init it records the app's
 * target SDK, asks for phone-state permission and starts the MdidSdkHelper OAID lookup, whose
 * callback stores the identifier in OAIDStr. TurboAgent is then configured by initKS: from that
 * callback when runtime permissions don't apply, or from onRequestPermissionsResult otherwise. The
 * OAID proxy reads OAIDStr lazily, so a value the callback stores later still reaches it. The
 * YFunction methods forward named calls to TurboAgent, parsing numeric strings first, and
 * onResume/onPause report page visibility.
 */
package com.renvanex.ksmonitor;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.renvanex.platform.executor.AppConfig;
import com.renvanex.ymnsdk.YmnSdkWrapper;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.Logger;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@YPlugin(entrance = YPlugin.Entrance.ACTIVITY, strategy = YPlugin.Policy.FORCE)
public class KsMonitorInterface extends YmnPluginWrapper {

    private static String tag = "YmnSdk_KsMonitor";

    /**
     * Last OAID delivered by the identifier callback. It stays empty until the callback runs and
     * is reset to empty when the callback gets no supplier.
     */
    private String OAIDStr = "";

    /**
     * Set in onInit before any permission check. Both the permission request and the OAID callback
     * compare it against M to choose their path.
     */
    private  int targetSdkVersion;

    @Override
    public void onInit(Context context) {
        super.onInit(context);
        // Must come before request_permission, which reads this field. Left at zero, it would
        // always send the code down the pre-M branch.
        targetSdkVersion = getActivity().getApplicationInfo().targetSdkVersion;
        request_permission(new String[]{Manifest.permission.READ_PHONE_STATE});

        // Runs once the permission request has been issued, without waiting for it to be answered.
        initOAID();
    }

    private void initOAID() {
        try {
            // A failure here is printed and ignored, so InitSdk below is still attempted.
            JLibrary.InitEntry(getActivity());
        }catch (Exception e){
            e.printStackTrace();
        }
        // The listener may fire after InitSdk returns, so OAIDStr is assigned inside it rather
        // than from the return value.
        int result = MdidSdkHelper.InitSdk(getActivity(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (supplier == null) {
                    Log.e(tag, "idSupplier is null");
                    OAIDStr = "";

                    // When both target and device are at M or above, KS initialization is left to
                    // onRequestPermissionsResult. Otherwise no permission request was made, so
                    // initKS is called here.
                    if(targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                    }else{
                        initKS();
                    }
                    return;
                }
                Log.e(tag, "OAID---" + supplier.getOAID());
                OAIDStr = supplier.getOAID();

                if(targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                }else{
                    initKS();
                }

            }
        });
        // The return code only selects a log message. Each listed value gets its own text, and any
        // other value is logged as success; the lookup outcome itself arrives through OnSupport.
        if (result == 1008612) {
            Log.e(tag, "获取OAID：不支持的设备");
        } else if (result == 1008613) {
            Log.e(tag, "获取OAID：加载配置文件出错");
        } else if (result == 1008611) {
            Log.e(tag, "获取OAID：不支持的设备厂商");
        } else if (result == 1008614) {
            Log.e(tag, "获取OAID：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (result == 1008615) {
            Log.e(tag, "获取OAID：反射调用出错");
        } else {

            Log.e(tag, "获取OAID：获取成功");
        }
    }

    /**
     * Builds the TurboAgent config from the plugin properties app_id and app_name plus the channel
     * from AppConfig, then starts the agent. It is reached from either the OAID callback or the
     * permission result, depending on the SDK levels.
     */
    private void initKS() {
        Log.e(tag,"initKS");
        TurboAgent.init(TurboConfig.TurboConfigBuilder.create(getActivity())
                .setAppId(getPropertie("app_id"))
                .setAppName(getPropertie("app_name"))
                .setAppChannel(AppConfig.getChannelId())
                .setOAIDProxy(new OAIDProxy() {
                    @Override
                    public String getOAID() {
                            // Read each time the agent asks, so an OAID stored after initKS ran is
                            // still returned. Before the callback stores one, this is the empty
                            // string.
                            return OAIDStr;
                    }

                })
                .setEnableDebug(true)
                .build());
    }

    /**
     * Initializes TurboAgent whatever the grant results are; requestCode and grantResults are only
     * passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(tag,"onRequestPermissionsResult");
        initKS();
    }

    @Override
    public String getPluginId() {
        return "105";
    }

    @Override
    public String getPluginName() {
        return "ksmonitor";
    }

    @Override
    public int getPluginVersion() {
        return 4;
    }

    @Override
    public String getSdkVersion() {
        return "1.0.4";
    }

    /**
     * Permissions are requested only when both the target and the device are at M or above;
     * otherwise the host is told through sendResult. The array is copied through a JSONArray into
     * a list and back into a String array of the same length.
     */
    private void request_permission(String[] permissions){
        if(targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                JSONArray permissionsArray = new JSONArray(permissions);
                String[] stringarray = new String[permissionsArray.length()];
                List<String> list = new ArrayList<>();
                for(int i=0; i<permissionsArray.length(); i++){
                    list.add((String) permissionsArray.get(i));
                }
                // For an empty input, stringarray remains a zero-length array and is still passed
                // on.
                if(list.size() > 0){
                    list.toArray(stringarray);
                }
                // This callback only logs; initKS is triggered from onRequestPermissionsResult
                // instead.
                YmnSdkWrapper.requestPermisssion(new YmnSdkWrapper.PermissionCallback() {
                    @Override
                    public void onFinish() {
                        Logger.e("callFunction_parameters__onFinish");
                    }
                }, stringarray);

            }catch (JSONException e){
                Logger.e("参数不正确，应该传入字符串数组");
                e.printStackTrace();
            }
        }else{
            // Reports to the host that no request was made. In this case initKS comes from the
            // OAID callback instead.
            sendResult(2210, "targetVersion或者系统版本小于23");
        }
    }

    /**
     * 应用激活回调
     */
    @YFunction(name = "ymnks_onAppActive")
    private void ymnks_onAppActive() {
        // Assumes TurboAgent was already initialized by initKS; the call is forwarded unchanged.
        TurboAgent.onAppActive();
    }

    /**
     * 次日留存回调
     **/
    @YFunction(name = "ymnks_onNextDayStay")
    public static void ymnks_onNextDayStay() {
        TurboAgent.onNextDayStay();
    }

    @YFunction(name = "ymnks_onWeekStay")
    public static void onWeekStay() {
        TurboAgent.onWeekStay();
    }

    /**
     * 完成注册回调
     **/
    @YFunction(name = "ymnks_onRegister")
    public static void onRegister() {
        TurboAgent.onRegister();
    }

    /**
     * 表单提交回调
     **/
    @YFunction(name = "ymnks_onFormSubmit")
    public static void onFormSubmit() {
        TurboAgent.onFormSubmit();
    }

    /**
     * 行为事务回调
     **/
    @YFunction(name = "ymnks_onAffairFinish")
    public static void onAffairFinish() {
        TurboAgent.onAffairFinish();
    }

    /**
     * 授信回调
     **/
    @YFunction(name = "ymnks_onCreditGrant")
    public static void onCreditGrant() {
        TurboAgent.onCreditGrant();
    }

    /**
     * 订单支付回调
     **/
    @YFunction(name = "ymnks_onPay")
    public static void onPay(String moneyIn) {
        // The amount arrives as a string, so "12.50" is passed as 12.5. A non-numeric value throws
        // NumberFormatException and a null one throws NullPointerException; neither is caught
        // here.
        TurboAgent.onPay(Double.parseDouble(moneyIn));
    }

    /**
     * 商品详情页查看回调
     **/
    @YFunction(name = "ymnks_onGoodsView")
    public static void onGoodsView(String moneyIn) {
        // Parsed the same way as onPay. The same applies to the cart, order-submit and order-paid
        // handlers below.
        TurboAgent.onGoodsView(Double.parseDouble(moneyIn));
    }

    /**
     * 添加商品到购物车
     **/
    @YFunction(name = "ymnks_onAddShoppingCart")
    public static void onAddShoppingCart(String moneyIn) {
        TurboAgent.onAddShoppingCart(Double.parseDouble(moneyIn));
    }

    /**
     * 提交订单
     **/
    @YFunction(name = "ymnks_onOrderSubmit")
    public static void onOrderSubmit(String moneyIn) {
        TurboAgent.onOrderSubmit(Double.parseDouble(moneyIn));
    }

    /**
     * 订单支付成功
     **/
    @YFunction(name = "ymnks_onOrderPayed")
    public static void onOrderPayed(String moneyIn) {
        TurboAgent.onOrderPayed(Double.parseDouble(moneyIn));
    }

    /**
     * 游戏-新增角色回调
     **/
    @YFunction(name = "ymnks_onGameCreateRole")
    public static void onGameCreateRole(String role) {
        TurboAgent.onGameCreateRole(role);
    }

    /**
     * 角色达到指定等级回调
     **/
    @YFunction(name = "ymnks_onGameUpgradeRole")
    public static void onGameUpgradeRole(String id) {
        // The level must be an integer string: "10" gives 10, while "10.0" throws
        // NumberFormatException.
        TurboAgent.onGameUpgradeRole(Integer.parseInt(id));
    }

    /**
     * 观看激励视频广告回调
     **/
    @YFunction(name = "ymnks_onGameWatchRewardVideo")
    public static void onGameWatchRewardVideo() {
        TurboAgent.onGameWatchRewardVideo();
    }

    /**
     * 角色充值消耗回调
     *
     * @param lossValue 消耗数值
     **/
    @YFunction(name = "ymnks_onGameConsumption")
    public static void onGameConsumption(String lossValue) {
        // Parsed as a double, like the payment amounts.
        TurboAgent.onGameConsumption(Double.parseDouble(lossValue));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPagePause below so the agent sees each visible period of the host activity.
        TurboAgent.onPageResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        TurboAgent.onPagePause(getActivity());
    }
}
