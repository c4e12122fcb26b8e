/*
 * Runs one version check for an app and reports the outcome to the callback of a
 * CheckManager.Request. run reads the shared state holder. From the current state it either
 * answers at once, or moves to CHECKING and hands the work to the configured check strategy
 * together with a callback. That callback saves any version found and passes numeric codes to
 * sendMessage. handleMessage maps each code to a state change and to onResult or onError on the
 * request's callback.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.ICallback;
import com.evbeto.appupgrade.sdk.logic.State;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.strategy.check.DefaultCheckStrategy;
import com.evbeto.appupgrade.sdk.strategy.check.ICheckVersionStrategyCb;
import com.evbeto.appupgrade.sdk.utils.AppUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

public class CheckVersionJob extends UpgradeJob {
    /**
     * Read from the request once, at construction. When set, a version already marked ready to
     * download is dropped, and the check starts over from INITIAL.
     */
    private boolean ignore;
    private CheckManager.Request request;

    public CheckVersionJob(Context context, String appId, CheckManager.Request request) {
        super(context, appId);
        this.request = request;

        ignore = request.isIgnore();
    }

    public CheckManager.Request getRequest() {
        return request;
    }

    @Override
    public void run() {
        State state = stateHolder.getState();
        Log.d("CheckVersionJob", "^_^check start state = " + state);

        // A check already in progress is not restarted. Code 102 leaves the state untouched and
        // reports 2001.
        if (state == State.CHECKING) {
            sendMessage(102);
            return;
        }
        else if (state == State.READY_TO_DOWNLOAD) {
            if (!ignore) {
                //已有待下载的版本,直接按检测成功处理
                sendMessage(101);
                return;
            }else{
                //如果是忽略,需要重置状态
                 stateHolder.setState(State.INITIAL);
            }
        }
        else if (state == State.DOWNLOADING || state == State.INSTALLING) {
            // While a download or install is under way, the state is kept and the caller gets
            // 2002.
            sendMessage(106);
            return;
        }else{
            if(ignore){
                stateHolder.setState(State.INITIAL);
            }
        }

        // Only INITIAL can move on to CHECKING. Any other state is logged and the job ends here
        // without calling back.
        if (stateHolder.getState() == State.INITIAL) {
            stateHolder.setState(State.CHECKING);
        } else {
            Log.e("CheckVersionJob", "error state = " + stateHolder.getState());
            return;
        }
        // The network is tested after entering CHECKING, so the 103 path must reset to INITIAL.
        // handleMessage does that before reporting 1001.
        if(!HttpUtils.isNetworkAvailable(context)){
            sendMessage(103);
            return;
        }
        ICheckVersionStrategyCb cb = new ICheckVersionStrategyCb() {
            @Override
            public void hasVersion(NewVersion newVersion) {
                //还原NewVersion
                NewVersion oldVersion = AppUpgrade.with(context, packageName).getNewVersionStorageStrategy().getNewVersion();

                //判断是增量更新还是全量更新
                if(checkVersionOver(oldVersion, newVersion)){
                    // Marks that the version just found differs from the one stored earlier.
                    newVersion.setOverOld(true);
                }
                Log.d("CheckVersionJob", "oldVerion = " + oldVersion);
                Log.d("CheckVersionJob", "newVerion = " + newVersion);

                //保存在最新的NewVersion
                AppUpgrade.with(context, packageName).getNewVersionStorageStrategy().saveNewVersion(newVersion);

                sendMessage(101);
            }

            @Override
            public void noVersion() {
                sendMessage(105);
            }

            @Override
            public void onError(int errorCode) {
                // With the default strategy, its error code is passed straight on as a message
                // code. Any other strategy's error is turned into client error 1002 by
                // customError.
                if(AppUpgrade.with(context, packageName).getCheckVersionStrategy() instanceof DefaultCheckStrategy){
                    sendMessage(errorCode);
                }else{
                    customError();
                }
            }

            /**
             * 自定义下错误实现
             * 由于走的是自定义的实现,所以此回调都会定向到initial
             */
            private void customError() {

                //重置状态
                stateHolder.setState(State.INITIAL);

                //返回客户端错误
                ICallback callBack = request.getCallBack();
                // The state is reset before this null check, so it returns to INITIAL even when
                // the request has no callback.
                if (AppUtils.isNull(callBack)) {
                    return;
                }
                callBack.onError(1002);
            }

            /**
             * 检查两个版本是否相同
             * @param oldVersion 老的版本
             * @param newVersion 新的版本
             * @return true 需要更新，false 无需更新
             */
            private boolean checkVersionOver(NewVersion oldVersion, NewVersion newVersion) {
                // With no stored version there is nothing to compare, so the new version is not
                // flagged as over the old one.
                if(oldVersion == null || newVersion == null){
                    return false;
                }

                boolean versionCodeChanged = oldVersion.getVersionCode() == newVersion.getVersionCode() ? false : true;

                boolean md5Changed = TextUtils.equals(oldVersion.getMd5(), newVersion.getMd5()) ? false: true;

                boolean isChanged = false;
                // A stored version code of 0 leaves only the MD5 to decide. For example, old and
                // new code 5 with different MD5s gives true, while old code 0 with equal MD5s
                // gives false whatever the new code is.
                if (oldVersion.getVersionCode() != 0) {
                    isChanged = versionCodeChanged || md5Changed;
                } else {
                    isChanged = md5Changed;
                }

                return isChanged;
            }
        };

        //交由当前配置的检测策略执行
        AppUpgrade.with(context, packageName).getCheckVersionStrategy().check(this,cb);
    }

    @Override
    protected void handleMessage(Message message) {
        CheckManager.CheckCallBack callBack = request.getCallBack();
        switch (message.what) {
        case 101:
            // A success that arrives outside CHECKING is only logged, and the caller is still told
            // true.
            if (stateHolder.getState() == State.CHECKING) {
                stateHolder.setState(State.READY_TO_DOWNLOAD);
            } else {
                Log.e("CheckVersionJob", "checkVersion state error: " + stateHolder.getState());
            }

            if (callBack != null) {
                callBack.onResult(true);
            }
            break;

        case 103:
            // Each failure and no-update outcome returns the state to INITIAL, so a later check
            // can start.
            stateHolder.setState(State.INITIAL);
            if(callBack != null){
                callBack.onError(1001);
            }
            break;
        case 105:
            stateHolder.setState(State.INITIAL);
            if (callBack != null) {
                callBack.onResult(false);
            }
            break;

        // Code 104 maps to client error 1002, the same code customError reports for custom
        // strategies.
        case 104:
            stateHolder.setState(State.INITIAL);
            if (callBack != null) {
                callBack.onError(1002);
            }
            break;

        case 102:
            if (callBack != null) {
                callBack.onError(2001);
            }
            break;

        case 106:
            if (callBack != null) {
                callBack.onError(2002);
            }
            break;

        default:
            break;
        }
    }
}
