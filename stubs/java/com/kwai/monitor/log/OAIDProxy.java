// Stand-in for the ad-conversion reporting SDK (com.kwai.monitor.log), an ad service: not rebuilt.
package com.kwai.monitor.log;

public interface OAIDProxy {

    String getOAID();
}
