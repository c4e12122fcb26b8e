/*
 * Holds the parameters of one ad request, set only through AdRequestBuilder. One listener field
 * serves every ad kind: each typed getter casts it via instanceof, so a listener implementing
 * several interfaces is returned by each matching getter, while a null or non-matching listener
 * gives null.
 */
package com.smart.system.advertisement;

import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.group.AdListener;

/**
 * 一次广告请求的参数：广告配置、应用中的广告位ID、广告位大小和回调
 */
public class AdRequest {

    private AdConfigData adConfigData;
    private String fromId;
    private AdPosition adPosition;
    private AdListener listener;

    private AdRequest() {
    }

    public AdConfigData getAdConfigData() {
        return adConfigData;
    }

    public String getFromId() {
        return fromId;
    }

    public AdPosition getAdPosition() {
        return adPosition;
    }

    /**
     * 插屏/banner 类回调，回调不是该类型时返回 null
     */
    public JJAdManager.AdStateListener getAdListener() {
        return listener instanceof JJAdManager.AdStateListener ? (JJAdManager.AdStateListener) listener : null;
    }

    /**
     * 信息流类回调，回调不是该类型时返回 null
     */
    public JJAdManager.AdResultListener getResultListener() {
        return listener instanceof JJAdManager.AdResultListener ? (JJAdManager.AdResultListener) listener : null;
    }

    /**
     * draw 类回调，回调不是该类型时返回 null
     */
    public JJAdManager.DrawAdEventListener getDrawListener() {
        return listener instanceof JJAdManager.DrawAdEventListener ? (JJAdManager.DrawAdEventListener) listener : null;
    }

    public static class AdRequestBuilder {
        /**
         * The builder writes into a single instance and build returns that same object, so setters
         * called after build still change the built request, and calling build twice yields one
         * shared request.
         */
        private final AdRequest request = new AdRequest();

        public AdRequestBuilder setAdConfigData(AdConfigData adConfigData) {
            request.adConfigData = adConfigData;
            return this;
        }

        public AdRequestBuilder setFromId(String fromId) {
            request.fromId = fromId;
            return this;
        }

        public AdRequestBuilder setAdPosition(AdPosition adPosition) {
            request.adPosition = adPosition;
            return this;
        }

        public AdRequestBuilder setListener(AdListener listener) {
            request.listener = listener;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
