/*
 * Holds one channel's credentials as five optional strings plus string extras; AdChannelProvider
 * fills it and AdManager keeps one per channel id.
 */
package com.lordavia.ad;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AdSettings {
    private String appId;
    private String appKey, appToken, appSecret, appSign;
    private Map<String, String> extras = new HashMap<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppSign() {
        return appSign;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public void putExtra(String key, String value) {
        this.extras.put(key, value);
    }

    /**
     * A missing key and a key stored with null both give null.
     */
    public String getExtra(String key) {
        return extras.containsKey(key) ? extras.get(key) : null;
    }

    /**
     * True only when all five strings are null or "" and no extra was put; an extra put with a
     * null value still makes the settings non-empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(appId)
                && TextUtils.isEmpty(appKey)
                && TextUtils.isEmpty(appSign)
                && TextUtils.isEmpty(appToken)
                && TextUtils.isEmpty(appSecret)
                && extras.size() == 0;
    }
}
