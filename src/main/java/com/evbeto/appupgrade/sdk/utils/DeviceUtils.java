/*
 * Reads device facts for an upgrade client: Android system properties through SystemProperties,
 * the carrier code through TelephonyManager, the app's locale language and the Build brand. Every
 * method is static and stands alone, and the only stored values are the two static fields set when
 * the class loads.
 */
package com.evbeto.appupgrade.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceUtils {
	/**
	 * The SDK level falls back to 3 when the property is absent, and isPreHoneycomb is true for
	 * any level below 11.
	 */
	public final static int sdkVersion = SystemProperties.getInt("ro.build.version.sdk", 3);
    public final static boolean isPreHoneycomb = sdkVersion < 11;

    // Platform property probes; their results are not kept
    static {
        if (SystemProperties.get("ro.mediatek.version.release") != null) {
            SystemProperties.get("ro.mediatek.version.release").equals("");
        }
        if (!"true".equals(SystemProperties.get("ro.mediatek.gemini_support"))
                && !"dsda".equals(SystemProperties.get("persist.multisim.config"))) {
            "dsds".equals(SystemProperties.get("persist.multisim.config"));
        }
    }

	public static String getOsVersion() {
		return SystemProperties.get("ro.build.version.release", "");
	}

	public static String getNetworkOperatorPrefix(Context ac) {
		String netOpPrefix = "";
		String mNetOP = "";
		TelephonyManager tManager = (TelephonyManager) ac
				.getSystemService(Context.TELEPHONY_SERVICE);
		mNetOP = tManager.getNetworkOperator();
		// The operator string is MCC followed by MNC, so "46000" gives "460"; null or shorter than
		// three characters gives "".
		if (mNetOP != null && mNetOP.length() >= 3) {
			return mNetOP.substring(0, 3);
		} else {
			return netOpPrefix;
		}
	}

	public static String getModel(){	
		// Unlike getSerialNumber, no default is passed here.
		return SystemProperties.get("ro.product.model");
	}

	public static String getSerialNumber() {
		return SystemProperties.get("ro.serialno", "");
	}

	public static String getLanguage(Context ac) {
		// Reads the locale from the current resource configuration, so a language code such as
		// "zh" follows the app's configuration.
		Locale locale = ac.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}
	
	/**
	 * 获取手机品牌
	 */
	public static String getBrand(){
		return Build.BRAND;
	}
}
