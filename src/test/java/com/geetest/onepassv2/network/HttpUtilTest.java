/*
 * Checks HttpUtil's GET and POST against two loopback servers, plain HTTP and HTTPS, that share
 * one handler. The handler echoes request headers for GET and the body for POST, redirects /moved
 * across schemes and answers 404 for anything else. Each assertion therefore reads back exactly
 * what HttpUtil sent. The tests also poll Robolectric's shadow log, because LogUtil writes from
 * its own worker thread and its lines appear only after a delay.
 */
package com.geetest.onepassv2.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.geetest.onepassv2.config.RequestConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private HttpServer http;
    private HttpsServer https;

    /** Answers /echo with the method and the one-pass headers or the body; /moved with a 302 to the other scheme's /echo. */
    void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/moved")) {
            // Cross-scheme redirect: an HTTPS request is sent to the HTTP /echo and vice versa.
            ex.getResponseHeaders().add("Location", url(ex instanceof HttpsExchange ? "http" : "https", "/echo"));
            // A length of -1 sends no response body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        if (!path.equals("/echo")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        // Missing headers print as null, so the six comma-separated fields show which headers
        // HttpUtil set.
        String body = ex.getRequestMethod() + " " + ("GET".equals(ex.getRequestMethod())
                ? ex.getRequestHeaders().getFirst("client_id") + "," + ex.getRequestHeaders().getFirst("client_type")
                + "," + ex.getRequestHeaders().getFirst("version") + "," + ex.getRequestHeaders().getFirst("Authorization")
                + "," + ex.getRequestHeaders().getFirst("packname") + "," + ex.getRequestHeaders().getFirst("packsign")
                : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port; url() reads the chosen one back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        // The HTTPS server presents the key and certificate from a PKCS12 file in test resources.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream("src/test/resources/localhost.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
    }

    @After
    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private String url(String scheme, String path) {
        int port = scheme.equals("https") ? https.getAddress().getPort() : http.getAddress().getPort();
        return scheme + "://127.0.0.1:" + port + path;
    }

    private static String get(String url) {
        return HttpUtil.sendGetRequest(url, "tok", "app1", null, "com.x", "sig", new RequestConfig());
    }

    /** Waits for the worker thread to write a line containing text at the given priority. */
    private static ShadowLog.LogItem awaitLog(int type, String text) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about five seconds, before failing.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Geetest_OnePass")) {
                if (item.type == type && item.msg.contains(text)) {
                    return item;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no log line with " + text);
    }

    @Test
    public void getSendsHeadersAndReturnsBodyOn200() {
        // app1 goes out as client_id and tok as Authorization, while client_type and version take
        // values that are not passed here. Over plain HTTP the package name and signature headers
        // arrive as null; over HTTPS they carry com.x and sig.
        assertEquals("GET app1,30100,v1.5,tok,null,null", get(url("http", "/echo")));
        assertEquals("GET app1,30100,v1.5,tok,com.x,sig", get(url("https", "/echo")));
    }

    @Test
    public void getFailuresGiveEmptyAndLogError() throws Exception {
        // A 404 and an unparsable URL both return the empty string, and the error log line names
        // the URL.
        assertEquals("", get(url("http", "/missing")));
        awaitLog(Log.ERROR, "/missing");
        assertEquals("", get(url("https", "/missing")));
        assertEquals("", get("not a url"));
        awaitLog(Log.ERROR, "not a url");
    }

    @Test
    public void postSendsJsonAndFollowsOneRedirect() throws Exception {
        JSONObject params = new JSONObject().put("phone", "123");
        assertEquals("POST {\"phone\":\"123\"}", HttpUtil.sendPostRequest(url("http", "/echo"), params, null, new RequestConfig()));
        assertEquals("POST {\"phone\":\"123\"}", HttpUtil.sendPostRequest(url("https", "/echo"), params, null, new RequestConfig()));
        // After a 302 the test expects the request to arrive as a GET carrying none of the
        // headers, for both redirect directions.
        assertEquals("GET null,null,null,null,null,null", HttpUtil.sendPostRequest(url("http", "/moved"), params, null, new RequestConfig()));
        assertEquals("GET null,null,null,null,null,null", HttpUtil.sendPostRequest(url("https", "/moved"), params, null, new RequestConfig()));
        // A 404 on POST also yields the empty string.
        assertEquals("", HttpUtil.sendPostRequest(url("http", "/missing"), params, null, new RequestConfig()));
    }

    @Test
    public void logLinesAreWrittenFromTheWorkerThread() throws Exception {
        get(url("http", "/echo"));
        ShadowLog.LogItem line = awaitLog(Log.DEBUG, "/echo开始请求");
        // The bracketed suffix names the calling thread, then the worker thread, matching the
        // arrow layout in Worker.format.
        assertTrue(line.msg, line.msg.endsWith("[" + Thread.currentThread().getName() + " -> Geetest_OnePass]"));
    }
}
