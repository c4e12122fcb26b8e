/*
 * Starts a version check by wrapping a Request in a CheckVersionJob and submitting it to the
 * AsyncWorkService for this context and app id. execute returns at once, and the outcome comes
 * back through the request's CheckCallBack. Request is a chainable settings object; getKey gives a
 * fixed name for this manager.
 */
package com.evbeto.appupgrade.sdk.logic;

import android.content.Context;

import com.evbeto.appupgrade.sdk.IManager;
import com.evbeto.appupgrade.sdk.net.AsyncWorkService;
import com.evbeto.appupgrade.sdk.net.CheckVersionJob;

/**
 * 版本检测
 */
public class CheckManager implements IManager {
    private final Context context;
    private final String appId;

    public CheckManager(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * Returns the same constant for every instance, so it names the manager type rather than one
     * manager.
     */
    public static String getKey() {
        return "CheckManager";
    }

    public void execute(Request request) {
        AsyncWorkService.getInstance(context, appId).submit(new CheckVersionJob(context, appId, request));
    }

    public interface CheckCallBack extends ICallback {
        /**
         * hasNewVersion carries the check outcome; failures arrive through the inherited onError
         * instead.
         */
        void onResult(boolean hasNewVersion);
    }

    public static class Request {
        private boolean incUpgrade;
        private String channel;
        private boolean ignore;
        private CheckCallBack callBack;
        private String checkUrl;

        /**
         * Setters return this, so calls chain, e.g. new Request().setChannel(c).setIgnore(true).
         */
        public Request setIncUpgrade(boolean incUpgrade) {
            this.incUpgrade = incUpgrade;
            return this;
        }

        public Request setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Request setIgnore(boolean ignore) {
            this.ignore = ignore;
            return this;
        }

        public Request setCallBack(CheckCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public boolean isIncUpgrade() {
            return incUpgrade;
        }

        public String getChannel() {
            return channel;
        }

        public boolean isIgnore() {
            return ignore;
        }

        public CheckCallBack getCallBack() {
            return callBack;
        }

        /**
         * 为空时使用 UrlConfig 中的地址
         */
        public String getCheckUrl() {
            return checkUrl;
        }

        @Override
        public String toString() {
            // Leaves out the callback and the check URL, so a logged request shows only the three
            // settings.
            return "Request{incUpgrade=" + incUpgrade + ", channel=" + channel + ", ignore=" + ignore + "}";
        }
    }
}
