/*
 * Static holder for one floating FloatView window. show builds the LayoutParams, creates the view,
 * wires its close listener and adds it through a cached WindowManager, and dismiss and
 * dismissImmediately remove it and clear isShowing. A tap finds the in-process Activity whose
 * class matches the top activity of the first running task, reading ActivityThread's mActivities
 * map by reflection. It then finishes that activity and removes the window at once. Each show
 * replaces the view and params held from the previous call.
 */
package com.smart.system.advertisement.window;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.smart.system.advertisement.debug.AdLogger;

import java.lang.reflect.Field;
import java.util.List;

public class FloatWindowManager {
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static FloatView floatView;

    /**
     * Set only after addView succeeds, so a failed show leaves it false and both removal paths
     * then do nothing.
     */
    private static boolean isShowing;

    public static void show(Context context) {
        try {
            layoutParams = new WindowManager.LayoutParams();
            WindowManager windowManager = getWindowManager(context);
            floatView = new FloatView(context);
            bindCloseListener(context);
            AdLogger.logDebug("FloatWindow", "createFloatWindow ->" + Build.VERSION.SDK_INT);
            // The window type is chosen by API level: overlay type on 26 and up, phone type on 24
            // and 25. Below 24 it uses phone type only when SYSTEM_ALERT_WINDOW is granted, and
            // toast type otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                String packageName = context.getPackageName();
                boolean isPermission =
                        PackageManager.PERMISSION_GRANTED ==
                                context.getPackageManager().checkPermission(
                                        Manifest.permission.SYSTEM_ALERT_WINDOW, packageName);
                if (isPermission) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            }
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.START | Gravity.TOP;

            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // With START|TOP gravity, an x equal to the full screen width asks for the window at
            // the top pushed to the right edge; on a 1080-pixel-wide screen x is 1080.
            layoutParams.x = screenWidth;
            layoutParams.y = 0;

            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The view keeps this same params object and changes its x and y while dragged, so it
            // must be set before addView and not replaced afterwards.
            floatView.setParams(layoutParams);
            windowManager.addView(floatView, layoutParams);
            isShowing = true;
        } catch (Exception e) {
            AdLogger.logError("FloatWindow", "createFloatWindow failed", e);
        }
    }

    public static void dismiss() {
        try {
            boolean isAttachedToWindow = true;
            if (Build.VERSION.SDK_INT >= 19) {
                isAttachedToWindow = floatView.isAttachedToWindow();
            }
            if (isShowing && isAttachedToWindow) {
                if (windowManager != null) {
                    windowManager.removeView(floatView);
                }
            }
        } catch (Exception e) {
            AdLogger.logError("FloatWindow", "dismissFloatWindow failed", e);
        }
        // Reset even when removal throws, so a later show starts from a not-showing state.
        isShowing = false;
    }

    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public static void dismissImmediately() {
        try {
            if (isShowing) {
                // removeViewImmediate detaches the view synchronously. It is used right after
                // finishing the activity on a tap. An exception here is swallowed and leaves
                // isShowing unchanged.
                windowManager.removeViewImmediate(floatView);
            }
            isShowing = false;
        } catch (Exception e) {
        }
    }

    private static void bindCloseListener(Context context){
        floatView.setOnCloseListener(v -> FloatWindowManager.onFloatClosed(context, v));
    }

    /**
     * 关闭按钮释放
     */
    private static void onFloatClosed(Context context, View v) {
        AdLogger.logDebug("FloatWindow", "onClose ->");
        //结束当前的activity
        closeTopActivity(context);
    }

    /**
     * 关闭当前激励安装的activity
     */
    private static void closeTopActivity(Context context) {
        AdLogger.logDebug("FloatWindow", "shutdownFirstTask->");
        Activity activity = getCurRewardActivity(context);
        if (activity == null) {
            return;
        }
        // The window is removed only when this call actually finishes the activity; no match, or
        // an activity already finishing, leaves the window shown.
        if (!activity.isFinishing()) {
            activity.finish();
            dismissImmediately();
        }
    }

    private static Activity getCurRewardActivity(Context context) {
        AdLogger.logDebug("FloatWindow", "getCurRewardActivity ->");
        try {
            String topActivity = getTopActivityName(context);
            if (TextUtils.isEmpty(topActivity)) {
                return null;
            }
            // Reads the current process's ActivityThread and its private mActivities map, whose
            // values each hold an activity field. Any missing member or failed cast ends in the
            // catch and yields null.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            ArrayMap activities = (ArrayMap) activitiesField.get(activityThread);
            if (activities == null) {
                return null;
            }
            for (Object activityRecord : activities.keySet()) {
                Object activityRecordValue = activities.get(activityRecord);
                if (activityRecordValue == null) {
                    continue;
                }
                Class activityRecordClass = activityRecordValue.getClass();
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(activityRecordValue);
                if (activity == null) {
                    continue;
                }
                // Class.toString prefixes "class " (six characters), so "class a.b.Main" becomes
                // "a.b.Main", the form ComponentName.getClassName returns.
                String topActivityStr = activity.getClass().toString().substring(6);
                AdLogger.logDebug("FloatWindow", "topActivityStr= " + topActivityStr);
                if (topActivity.equals(topActivityStr)) {
                    return activity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取当前最新的一个栈，也就是当前栈
        if (am == null) {
            AdLogger.logDebug("FloatWindow", "getTopTask am null");
            return null;
        }
        // Takes the first of up to 10 running tasks as the current one and returns its top
        // activity's class name, or null when the service or component is missing.
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(10);
        ActivityManager.RunningTaskInfo tastInfo = tasksInfo.get(0);
        ComponentName topActivity = tastInfo.topActivity;
        if (topActivity == null) {
            return null;
        }
        AdLogger.logDebug("FloatWindow", "getTopTask = " + topActivity.getClassName());
        return topActivity.getClassName();
    }
}
