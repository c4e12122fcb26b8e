/*
 * Process-wide entry point: with creates one instance on its first call and returns that same
 * instance afterwards, ignoring any context or id passed later. The instance keeps the application
 * context, the app id, version storage and one default object per strategy. All are final fields
 * created with the instance and read through getters. Each of the four IAppUpgrade operations
 * calls AppUpgradeImpl.getInstance again with the stored context and id, then forwards to it.
 */
package com.evbeto.appupgrade.sdk;

import android.content.Context;

import com.evbeto.appupgrade.sdk.logic.AppUpgradeImpl;
import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.evbeto.appupgrade.sdk.logic.InstallManager;
import com.evbeto.appupgrade.sdk.net.CheckVersionJob;
import com.evbeto.appupgrade.sdk.storage.strategy.NewVersionStorage;
import com.evbeto.appupgrade.sdk.strategy.check.DefaultCheckStrategy;
import com.evbeto.appupgrade.sdk.strategy.check.JobStrategy;
import com.evbeto.appupgrade.sdk.strategy.connection.ConnectionStrategyFactory;
import com.evbeto.appupgrade.sdk.strategy.download.DefaultDownloadStrategy;
import com.evbeto.appupgrade.sdk.strategy.download.DownloadStrategy;
import com.evbeto.appupgrade.sdk.strategy.executor.ExecutorStrategy;
import com.evbeto.appupgrade.sdk.strategy.install.DefaultInstallStrategy;
import com.evbeto.appupgrade.sdk.strategy.install.InstallStrategy;
import com.evbeto.appupgrade.sdk.strategy.verify.VerifyFileStrategy;

/**
 * <p>Description : 升级SDK入口，持有各策略；业务调用转交给AppUpgradeImpl（首次调用时创建）</p>
 */
public class AppUpgrade implements IAppUpgrade {
    /**
     * Shared by all callers; it is set once under the class lock in with and never cleared.
     */
    private static AppUpgrade instance;

    private final Context appContext;
    private final String appId;
    private final NewVersionStorage newVersionStorage;
    private final ExecutorStrategy executors = new ExecutorStrategy();
    private final JobStrategy<CheckVersionJob> checkVersionStrategy = new DefaultCheckStrategy();
    private final DownloadStrategy downloadStrategy = new DefaultDownloadStrategy();
    private final InstallStrategy<InstallManager.Request, String> installStrategy = new DefaultInstallStrategy();
    private final VerifyFileStrategy verifyFileStrategy = new VerifyFileStrategy();
    private final ConnectionStrategyFactory connectionStrategyFactory = new ConnectionStrategyFactory();

    private AppUpgrade(Context context, String appId) {
        // Only the application context is kept, so an Activity passed in is not held by this
        // long-lived object.
        this.appContext = context.getApplicationContext();
        this.appId = appId;
        // Storage is bound to the app id given at creation and is not rebound later.
        this.newVersionStorage = new NewVersionStorage(appContext, appId);
    }

    /**
     * Example: with(ctx, "a") followed by with(ctx, "b") returns the instance built for "a" both
     * times.
     */
    public static synchronized AppUpgrade with(Context context, String appId) {
        if (instance == null) {
            instance = new AppUpgrade(context, appId);
        }
        return instance;
    }

    /**
     * Not cached in a field; the result is whatever getInstance returns for the stored context and
     * id on each call.
     */
    private AppUpgradeImpl impl() {
        return AppUpgradeImpl.getInstance(appContext, appId);
    }

    @Override
    public IManager checkAppVersion(CheckManager.Request request) {
        return impl().checkAppVersion(request);
    }

    @Override
    public IDownloadManager downloadApk(DownloadManager.Request request) {
        return impl().downloadApk(request);
    }

    @Override
    public IVersionInfo getVersionInfo() {
        return impl().getVersionInfo();
    }

    @Override
    public IManager installApk(InstallManager.Request request) {
        return impl().installApk(request);
    }

    public NewVersionStorage getNewVersionStorageStrategy() {
        return newVersionStorage;
    }

    public ExecutorStrategy getExecutors() {
        return executors;
    }

    public JobStrategy<CheckVersionJob> getCheckVersionStrategy() {
        return checkVersionStrategy;
    }

    public DownloadStrategy getDownloadStrategy() {
        return downloadStrategy;
    }

    public InstallStrategy<InstallManager.Request, String> getInstallStrategy() {
        return installStrategy;
    }

    public VerifyFileStrategy getVerifyFileStrategy() {
        return verifyFileStrategy;
    }

    public ConnectionStrategyFactory getConnectionStrategyFactory() {
        return connectionStrategyFactory;
    }
}
