package com.lordavia.ad;

/**
 * Holds app credentials; appKey can be set but has no getter.
 */
public class AdIdConfig {
    private String appId;
    private String appKey;
    private String appSecret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
