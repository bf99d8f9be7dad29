/*
 * Sends blocking GET and POST requests and returns the response body as a string, or an empty
 * string on any failure or on a status other than 200. Each public method turns the URL string
 * into a URL through toUrl and picks an HTTPS or HTTP branch from the protocol. It opens the
 * connection through the given Android Network on API 21+ or the default route otherwise, applies
 * the timeout from RequestConfig, and reads the body. Errors are logged through LogUtil, not
 * thrown. Both HTTPS branches replace the process-wide default SSL socket factory before opening
 * each connection.
 */
package com.geetest.onepassv2.network;

import android.net.Network;
import android.os.Build;

import com.geetest.onepassv2.config.RequestConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class HttpUtil {

    /**
     * 通过流获取请求结果
     */
    private static String readStream(InputStream inputStream) {
        // Copies the whole stream into memory in 1024-byte chunks until read returns -1. On an
        // IOException the bytes read so far are still returned, so a broken transfer can yield a
        // shortened body instead of an error.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Bytes are decoded with the platform default charset.
        return new String(out.toByteArray());
    }

    /**
     * 将字符串url转成URL对象
     */
    private static URL toUrl(String urlString) {
        // Returns null when the string is not a valid URL, for example one with no scheme. Callers
        // then throw a NullPointerException on url.getProtocol(), which their outer catch logs
        // before they return an empty string.
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (Exception e) {
            LogUtil.error("获取请求" + urlString + "失败:" + e.toString());
        }
        return url;
    }

    /**
     * Issues a GET carrying identification headers and returns the UTF-8 body only for status 200.
     * Any other status, exception or invalid URL yields an empty string.
     */
    public static String sendGetRequest(String urlString, String token,
                                        String appid, Network network, String packname, String packsign, RequestConfig config) {
        LogUtil.debug("当前请求" + urlString + "开始请求");
        LogUtil.debug("设置的超时时间为:" + config.getTimeout());
        // The same values that are sent as request headers are also passed to the config's
        // setters, before any network work, so this happens whether or not the request succeeds.
        config.setClientId(appid);
        config.setClientType("30100");
        config.setVersion("v1.5");
        config.setAuthorization(token);
        config.setPackageName(packname);
        config.setPackageSign(packsign);
        try {

            // 获取url对象
            URL url = toUrl(urlString);
            // 如果是https协议
            if ("https".equals(url.getProtocol().toLowerCase())) {
                HttpsURLConnection conn = null;
                StringBuffer buffer = null;
                try {
                    buffer = new StringBuffer();
                    // 使用系统默认的证书校验
                    SSLContext sslcontext = SSLContext.getInstance("TLS");
                    // An SSLContext initialised with null key managers, trust managers and random
                    // source falls back to the platform defaults.
                    sslcontext.init(null, null, null);
                    // setDefaultSSLSocketFactory is static, so it affects every HttpsURLConnection
                    // created afterwards in the process, not just this one. It must run before
                    // openConnection for the new connection to use it.
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
                            .getSocketFactory());
                    // Opened first so that conn is still valid when a Network is given but the
                    // device is below API 21. In that case the request goes over the default
                    // route.
                    conn = (HttpsURLConnection) url.openConnection();
                    // Android 5.0及以上通过指定的Network发起请求
                    if (network != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            conn = (HttpsURLConnection) network.openConnection(url);
                        }
                    } else {
                        // With no Network the connection is reopened the same way, replacing the
                        // unconnected one from above.
                        conn = (HttpsURLConnection) url.openConnection();
                    }
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setRequestMethod("GET");
                    //设置请求超时时间
                    conn.setConnectTimeout(config.getTimeout());
                    // The same millisecond value from config bounds both connection setup and each
                    // read.
                    conn.setReadTimeout(config.getTimeout());
                    //设置请求头
                    conn.setRequestProperty("client_id", appid);
                    conn.setRequestProperty("client_type", "30100");
                    conn.setRequestProperty("version", "v1.5");
                    conn.setRequestProperty("Authorization", token);
                    conn.setRequestProperty("packname", packname);
                    conn.setRequestProperty("packsign", packsign);
                    // All headers must be set before connect(); setting them afterwards throws
                    // IllegalStateException.
                    conn.connect();
                    char[] buf = new char[1024];
                    int len = 0;
                    // getInputStream throws an IOException for error statuses such as 404 or 500.
                    // Those cases reach the catch below and are logged as exceptions, not as a
                    // response code.
                    InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
                    while ((len = in.read(buf)) != -1) {
                        buffer.append(buf, 0, len);
                    }
                    in.close();
                    // The status is read only after the body, so the else branch is reached only
                    // for non-error statuses other than 200, such as 201 or 204.
                    int responseCode = conn.getResponseCode(); // 获取返回值
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        return buffer.toString();
                    } else {
                        LogUtil.error("url:" + urlString + ",responseCode:" + responseCode);
                    }
                } catch (Exception e) {
                    LogUtil.error("url:" + urlString + ",error:" + e.toString());
                } finally {
                    // Runs on every exit, including the early return of the body, so the
                    // connection is closed on success and failure alike.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } else {
                // Plain HTTP path: same flow as above, but with no TLS setup and without the
                // packname and packsign headers.
                HttpURLConnection conn = null;
                StringBuffer buffer = null;
                try {
                    buffer = new StringBuffer();
                    // This first connection is kept when a Network is given on a device below API
                    // 21, as in the HTTPS branch.
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setRequestMethod("GET");
                    // Android 5.0及以上通过指定的Network发起请求
                    if (null != network) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            conn = (HttpURLConnection) network.openConnection(url);
                        }
                    } else {
                        conn = (HttpURLConnection) url.openConnection();
                    }
                    //设置请求超时时间
                    conn.setConnectTimeout(config.getTimeout());
                    conn.setReadTimeout(config.getTimeout());
                    //设置请求头
                    conn.setRequestProperty("client_id", appid);
                    conn.setRequestProperty("client_type", "30100");
                    conn.setRequestProperty("version", "v1.5");
                    conn.setRequestProperty("Authorization", token);
                    conn.connect();
                    char[] buf = new char[1024];
                    int len = 0;
                    InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
                    while ((len = in.read(buf)) != -1) {
                        buffer.append(buf, 0, len);
                    }
                    in.close();
                    int responseCode = conn.getResponseCode(); // 获取返回值
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        return buffer.toString();
                    } else {
                        LogUtil.error("url:" + urlString + ",responseCode:" + responseCode);
                    }
                } catch (Exception e) {
                    LogUtil.error("url:" + urlString + ",error:" + e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            // Reached when toUrl returned null and url.getProtocol() threw, since each branch
            // catches its own failures.
            LogUtil.error("error:" + e.toString());
        }
        // The empty string is the only failure value, so callers cannot tell a failed request from
        // a 200 response with an empty body.
        return "";
    }

    /**
     * 发送POST请求
     */
    public static String sendPostRequest(String urlString, JSONObject params,
                                         Network network, RequestConfig config) {
        // Sends params as a JSON body and returns the response text for status 200, following at
        // most one 302 redirect. Any failure yields an empty string. The config is only read here,
        // for the timeout.
        LogUtil.debug("当前请求" + urlString + "开始请求");
        LogUtil.debug("设置的超时时间为:" + config.getTimeout());
        try {
            // 获取url对象
            URL url = toUrl(urlString);
            // 如果是https协议
            if ("https".equals(url.getProtocol().toLowerCase())) {
                HttpURLConnection conn = null;
                try {
                    // 使用系统默认的证书校验
                    SSLContext sslcontext = SSLContext.getInstance("TLS");
                    sslcontext.init(null, null, null);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
                            .getSocketFactory());
                    // This first connection is kept when a Network is given on a device below API
                    // 21, so the request then uses the default route.
                    conn = (HttpsURLConnection) url.openConnection();
                    // Android 5.0及以上通过指定的Network发起请求
                    if (null != network) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            conn = (HttpsURLConnection) network.openConnection(url);
                        }
                    } else {
                        conn = (HttpsURLConnection) url.openConnection();
                    }
                    //设置请求超时时间
                    conn.setConnectTimeout(config.getTimeout());
                    conn.setReadTimeout(config.getTimeout());
                    conn.setDoInput(true);
                    // setDoOutput(true) must be set for getOutputStream to be allowed below.
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    // After connect() the body is written through getOutputStream. When params is
                    // null, no body is sent at all.
                    conn.connect();
                    if (params != null) {
                        // 写入参数
                        OutputStream outputStream = conn.getOutputStream();
                        // getBytes() uses the platform default charset, and no Content-Type header
                        // is set, so the server receives the raw bytes of JSONObject.toString().
                        outputStream.write(params.toString().getBytes());
                        outputStream.flush();
                        outputStream.close();
                    }

                    // getResponseCode sends the request if it has not gone yet. Unlike
                    // getInputStream, it does not throw on error statuses, so 4xx and 5xx reach
                    // the log branch below.
                    int responseCode = conn.getResponseCode(); // 获取返回值
                    // Only a 302 is followed, and only once. The new connection keeps default
                    // settings, so it is a GET without the original body. Example: a 302 to
                    // Location X gives a GET to X; a second 302 from X stays in responseCode and
                    // is logged as an error.
                    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                        // 处理重定向，低于Android 5.0且指定了Network时不跟随
                        if (network != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // A missing Location header makes new URL throw, and the catch
                                // below logs it.
                                String location = conn.getHeaderField("Location");
                                // The first connection is closed before reopening. The finally
                                // block then closes only the redirected one.
                                conn.disconnect();
                                conn = (HttpURLConnection) network
                                        .openConnection(new URL(location));
                                conn.setConnectTimeout(config.getTimeout());
                                conn.setReadTimeout(config.getTimeout());
                                responseCode = conn.getResponseCode(); // 获取返回值
                            }
                        } else {
                            // 获取重定向地址
                            String location = conn.getHeaderField("Location");
                            // 再请求一次
                            conn.disconnect();
                            conn = (HttpURLConnection) new URL(location)
                                    .openConnection();
                            conn.setConnectTimeout(config.getTimeout());
                            conn.setReadTimeout(config.getTimeout());
                            responseCode = conn.getResponseCode(); // 获取返回值
                        }
                    }
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The body is read only after the status check confirms 200, so readStream
                        // never receives an error stream.
                        return readStream(conn.getInputStream());
                    } else {
                        LogUtil.error("url:" + urlString + ",responseCode:" + responseCode);
                    }
                } catch (Exception e) {
                    LogUtil.error("url:" + urlString + ",error:" + e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } else {
                // Plain HTTP path: same request, redirect and error handling as the HTTPS branch,
                // without the SSL setup.
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    // Android 5.0及以上通过指定的Network发起请求
                    if (null != network) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            conn = (HttpURLConnection) network.openConnection(url);
                        }
                    } else {
                        conn = (HttpURLConnection) url.openConnection();
                    }
                    //设置请求超时时间
                    conn.setConnectTimeout(config.getTimeout());
                    conn.setReadTimeout(config.getTimeout());
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.connect();
                    if (params != null) {
                        // 写入参数
                        OutputStream outputStream = conn.getOutputStream();
                        outputStream.write(params.toString().getBytes());
                        outputStream.flush();
                        outputStream.close();
                    }

                    int responseCode = conn.getResponseCode(); // 获取返回值
                    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                        // 处理重定向，低于Android 5.0且指定了Network时不跟随
                        if (null != network) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                String location = conn.getHeaderField("Location");
                                conn.disconnect();
                                conn = (HttpURLConnection) network
                                        .openConnection(new URL(location));
                                conn.setConnectTimeout(config.getTimeout());
                                conn.setReadTimeout(config.getTimeout());
                                responseCode = conn.getResponseCode(); // 获取返回值
                            }
                        } else {
                            // 获取重定向地址
                            String location = conn.getHeaderField("Location");
                            // 再请求一次
                            conn.disconnect();
                            // Without a Network, the follow-up request uses the default route on
                            // every API level.
                            conn = (HttpURLConnection) new URL(location)
                                    .openConnection();
                            conn.setConnectTimeout(config.getTimeout());
                            conn.setReadTimeout(config.getTimeout());
                            responseCode = conn.getResponseCode(); // 获取返回值
                        }
                    }
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        return readStream(conn.getInputStream());
                    } else {
                        LogUtil.error("url:" + urlString + ",responseCode:" + responseCode);
                    }
                } catch (Exception e) {
                    LogUtil.error("url:" + urlString + ",error:" + e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            // Reached when toUrl returned null and url.getProtocol() threw.
            LogUtil.error("preGateWay error:" + e.toString());
        }
        return "";
    }

}
