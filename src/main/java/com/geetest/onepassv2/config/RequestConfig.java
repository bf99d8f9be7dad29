/*
 * Holds per-request settings for the HTTP helper: a timeout, plus client, version, authorization
 * and package identity values that are set through setters.
 */
package com.geetest.onepassv2.config;

/**
 * 请求配置
 */
public class RequestConfig {

    /**
     * Starts at 10000 and has no setter here, so every instance reports the same timeout.
     */
    private int timeout = 10000;

    private String clientId;

    private String clientType;

    private String version;

    private String authorization;

    private String packageName;

    private String packageSign;

    public int getTimeout() {
        return timeout;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageSign(String packageSign) {
        this.packageSign = packageSign;
    }
}
