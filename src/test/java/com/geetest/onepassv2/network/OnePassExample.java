/*
 * Manual runner, not an assertion test. It sends one GET and one POST to the URL given as a system
 * property and installs a signature read from a DER certificate file. It then prints the package
 * name and the signature token encrypted with the given key. Defaults fill in token, appid, params
 * and key when their properties are absent.
 */
package com.geetest.onepassv2.network;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import com.geetest.onepassv2.config.RequestConfig;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * mvn -q test -Dtest=OnePassExample -Durl=URL -Dparams=JSON -Dcert=DER_FILE -Dkey=APP_KEY
 */
@RunWith(RobolectricTestRunner.class)
public class OnePassExample {

    @Test
    public void run() throws Exception {
        String url = System.getProperty("url");
        System.out.println("GET  -> " + HttpUtil.sendGetRequest(url, System.getProperty("token", "token"),
                System.getProperty("appid", "appid"), null, "com.obnonia.shushan.vivo", "sign", new RequestConfig()));
        // params must be JSON object text; the default sends an empty object.
        System.out.println("POST -> " + HttpUtil.sendPostRequest(url,
                new JSONObject(System.getProperty("params", "{}")), null, new RequestConfig()));
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(Files.readAllBytes(Paths.get(System.getProperty("cert"))))};
        System.out.println("package -> " + SignatureUtil.getAppPackageName(context));
        // The default key is 16 characters, the length SignatureUtilTest shows the token needs.
        System.out.println("token -> " + SignatureUtil.encryptWithSignature(context, context.getPackageName(),
                System.getProperty("key", "0123456789abcdef")));
        // Gives LogUtil's worker thread time to write its lines before they are printed.
        Thread.sleep(500);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Geetest_OnePass")) {
            System.out.println("log " + item.type + " " + item.msg);
        }
    }
}
