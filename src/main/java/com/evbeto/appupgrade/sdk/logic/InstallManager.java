/*
 * Starts an install by wrapping a Request in an InstallJob and submitting it to the
 * AsyncWorkService for this context and app id. execute returns at once, and the outcome comes
 * back through the request's InstallCallBack. The Request chooses between a silent install and the
 * system install screen, which is opened from a given Activity with a request code.
 */
package com.evbeto.appupgrade.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.evbeto.appupgrade.sdk.IManager;
import com.evbeto.appupgrade.sdk.net.AsyncWorkService;
import com.evbeto.appupgrade.sdk.net.InstallJob;

/**
 * 安装已下载的新版本
 */
public class InstallManager implements IManager {
    private final Context context;
    private final String appId;

    public InstallManager(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static String getKey() {
        return "InstallManager";
    }

    public void execute(Request request) {
        AsyncWorkService.getInstance(context, appId).submit(new InstallJob(context, appId, request));
    }

    public interface InstallCallBack extends ICallback {
        /**
         * success carries the install outcome; failures with a code arrive through the inherited
         * onError.
         */
        void onResult(boolean success);
    }

    /**
     * Unlike CheckManager.Request, these setters return void, so calls cannot be chained.
     */
    public static class Request {
        private InstallCallBack callBack;
        private boolean installShield;
        private Activity activity;
        /**
         * Stays 0 until setStartActivityParams is called.
         */
        private int requestCode;
        private String apkPath;

        public void setCallBack(InstallCallBack callBack) {
            this.callBack = callBack;
        }

        /**
         * 静默安装
         */
        public void setInstallShield(boolean installShield) {
            this.installShield = installShield;
        }

        /**
         * 普通安装时用 activity.startActivityForResult(intent, requestCode) 打开系统安装界面
         */
        public void setStartActivityParams(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        public InstallCallBack getCallBack() {
            return callBack;
        }

        public boolean isInstallShield() {
            return installShield;
        }

        public Activity getActivity() {
            return activity;
        }

        public int getRequestCode() {
            return requestCode;
        }

        /**
         * 为空时安装下载记录中的文件
         */
        public String getApkPath() {
            return apkPath;
        }
    }
}
