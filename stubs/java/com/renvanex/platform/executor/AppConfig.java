// Stand-in for the plugin host's API (com.renvanex.ymnsdk), which no registry serves: not rebuilt.
package com.renvanex.platform.executor;

/** The host's app settings. */
public class AppConfig {

    private static String channelId = "";

    /** Called by the host with its channel. */
    public static void setChannelId(String channel) {
        channelId = channel;
    }

    public static String getChannelId() {
        return channelId;
    }
}
