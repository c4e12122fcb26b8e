/*
 * Starts an APK install one of two ways: installNormally hands the file to the system installer
 * through a view intent, while installSilently calls PackageManager's installPackage by reflection
 * and learns the outcome later through an InstallObserver. Only the silent path reports back,
 * through an IInstallStrategyCb that the observer holds weakly; the normal path just logs
 * failures.
 */
package com.evbeto.appupgrade.sdk.strategy.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.logic.InstallManager;
import com.evbeto.appupgrade.sdk.utils.AppUtils;
import com.evbeto.appupgrade.sdk.utils.Log;
import com.evbeto.appupgrade.sdk.utils.ReflectUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Default implement of install.
 */
public class DefaultInstallStrategy implements InstallStrategy<InstallManager.Request, String> {

    private static final String TAG = "InstallStrategy";

    @Override
    public void installNormally(Context context, String filePath, InstallManager.Request realUseRequest) {
        try {
            Log.d(TAG, "normalInstallation " + filePath);
            File file = new File(filePath);
            Intent installapk = new Intent(Intent.ACTION_VIEW);
            Uri data;
            // From API 24 a file URI can't be handed to another app, so the APK is shared through
            // a FileProvider whose authority is the package name plus a fixed suffix; that
            // provider must be declared with this authority or getUriForFile throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //兼容7.0以上版本
                installapk.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                data = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".com.myappupgrade.sdk.provider", file);
            } else {
                data = Uri.fromFile(file);
            }
            installapk.setDataAndType(data, "application/vnd.android.package-archive");
            // addFlags keeps the read-permission flag set above, and NEW_TASK lets a non-activity
            // context start the installer.
            installapk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With an activity in the request, the installer is started for a result under the
            // request's code, so that activity receives the outcome in onActivityResult.
            if (realUseRequest.getActivity() == null) {
                context.startActivity(installapk);
            } else {
                realUseRequest.getActivity().startActivityForResult(installapk, realUseRequest.getRequestCode());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failures, including a missing provider, are only logged and the caller gets no
            // signal.
            Log.d(TAG, "catch an Exception! the message is: " + e.getMessage());
        }
    }

    @Override
    public void installSilently(Context context, String filePath, String packageName, IInstallStrategyCb cb) {
        Log.d(TAG, "silentInstallation " + filePath);
        PackageManager mPm = context.getPackageManager();
        InstallObserver observer = new InstallObserver(packageName, cb);
        String packageManagerClassName = PackageManager.class.getName();
        try {
            Class<?> packageObserverClass = Class.forName("android.content.pm.IPackageInstallObserver");
            // Read by reflection; passing it makes installPackage replace a package that is
            // already installed.
            int flagREPLACE_EXISTING = ReflectUtils.getStaticInt(PackageManager.class, "INSTALL_REPLACE_EXISTING");
            ReflectUtils.invokeMethod(packageManagerClassName, mPm, "installPackage",
                    new Class<?>[]{Uri.class, packageObserverClass, int.class, String.class},
                    new Object[]{Uri.fromFile(new File(filePath)), observer, flagREPLACE_EXISTING, packageName});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "installByPackageManager:" + e);
            // Any reflection or invocation failure reports 106 here, before installSilently
            // returns.
            cb.onError(106);
        }
    }

    private class InstallObserver extends IPackageInstallObserver.Stub {
        /**
         * Held weakly: if nothing else keeps the callback alive when the result arrives, the
         * result is dropped with a warning.
         */
        private WeakReference<IInstallStrategyCb> callbackRef;
        private String packageName;

        public InstallObserver(String packageName, IInstallStrategyCb cb) {
            this.packageName = packageName;
            callbackRef = new WeakReference(cb);
        }

        @Override
        public void packageInstalled(String packageName, int returnCode) {
            Log.d(TAG, "packageInstalled() packageName = " + packageName + " returnCode = " + returnCode);
            // Results naming another package are ignored; an empty or null reported name still
            // passes and is treated as the expected package.
            if (!TextUtils.isEmpty(packageName) && !packageName.equals(this.packageName)) {
                Log.w(TAG, "current package name =" + this.packageName + ",installed packageName = " + packageName + " return");
                return;
            }
            IInstallStrategyCb cb = AppUtils.unwrap(callbackRef);
            if (cb == null) {
                Log.w(TAG, "callBack is null,return ");
                return;
            }
            try {
                // Constants are read by reflection on each comparison: success calls onSuccess,
                // the three named failures give 107, 108 and 109, and any other code or an
                // unreadable constant gives 106.
                if (returnCode == ReflectUtils.getStaticInt(PackageManager.class, "INSTALL_SUCCEEDED")) {
                    cb.onSuccess();
                } else if (returnCode == ReflectUtils.getStaticInt(PackageManager.class, "INSTALL_FAILED_ALREADY_EXISTS")) {
                    cb.onError(107);
                } else if (returnCode == ReflectUtils.getStaticInt(PackageManager.class, "INSTALL_FAILED_INVALID_APK")) {
                    cb.onError(108);
                } else if (returnCode ==
                        ReflectUtils.getStaticInt(PackageManager.class, "INSTALL_FAILED_INSUFFICIENT_STORAGE")) {
                    cb.onError(109);
                } else {
                    cb.onError(106);
                }
            } catch (NoSuchFieldException e) {
                Log.e(TAG, e);
                cb.onError(106);
            } catch (IllegalAccessException e) {
                Log.e(TAG, e);
                cb.onError(106);
            }
        }
    }
}
