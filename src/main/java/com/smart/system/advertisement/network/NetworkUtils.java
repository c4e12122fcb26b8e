/*
 * Classifies the device's active connection into small integer codes for Wi-Fi and 2G, 3G or 4G
 * mobile. getNetworkType asks ConnectivityManager, through getActiveNetworkInfo and
 * getConnectivityManager, for the active NetworkInfo, then sends its type through isWifi and
 * isMobileType, and for mobile sends its subtype through getMobileGeneration. isNetworkConnected
 * is a separate yes/no check that catches any exception and answers false instead.
 */
package com.smart.system.advertisement.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    private static boolean cachedFlag = false;

    /**
     * Codes returned by getNetworkType; -1 (no connected network) and 0 (connected, but of an
     * unlisted type or subtype) are literals rather than constants here.
     */
    static interface NetworkType {
        public static final int WIFI = 1; // WiFi type
        public static final int MOBILE_2G = 2; // 2G type
        public static final int MOBILE_3G = 3; // 3G type
        public static final int MOBILE_4G = 4; // 4G type
    }


    /**
     * A null context gives a null manager rather than an exception, which getActiveNetworkInfo
     * passes on as null.
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        ConnectivityManager manager = null;
        if (context != null) {
            manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return manager;
    }


    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = getConnectivityManager(context);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }


    public static int getNetworkType(Context context) {
        // Stays -1 when there is no active network or it is not connected, including when the
        // context is null.
        int networkState = -1;
        NetworkInfo conStatus = getActiveNetworkInfo(context);
        if (conStatus != null && conStatus.isConnected()) {
            int netWorkType = conStatus.getType();
            if (isWifi(netWorkType)) {
                networkState = NetworkType.WIFI;
            } else if (isMobileType(netWorkType)) {
                // The subtype only carries a radio generation for mobile types; for example, an
                // LTE subtype maps to 4.
                int modeType = conStatus.getSubtype();
                networkState = getMobileGeneration(modeType);
            } else {
                // A connection that is neither Wi-Fi nor one of the mobile types, such as
                // Ethernet, is reported as 0.
                networkState = 0;
            }
        }
        return networkState;
    }

    /*
     * 是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Any exception, such as a NullPointerException from a null context, is caught and
        // reported as not connected.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    // Both isConnected and an explicit CONNECTED state must hold before true is
                    // returned.
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isWifi(int type) {
        boolean flag = false;
        if (type == ConnectivityManager.TYPE_WIFI) {
            flag = true;
        }
        return flag;
    }


    private static boolean isMobileType(int type) {
        boolean isMobile = false;
        // All five listed mobile connection types count as mobile, so each is classified by its
        // subtype.
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                isMobile = true;
                break;
            default:
                isMobile = false;
        }

        return isMobile;
    }


    /**
     * Maps a mobile network subtype to its generation: 2G / 3G / 4G, or 0 if unknown.
     */
    private static int getMobileGeneration(int netType) {
        int mobileType = 0;

        // Subtypes not listed here, such as NR or an unknown subtype, fall through to the default
        // and give 0.
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                mobileType = NetworkType.MOBILE_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                mobileType = NetworkType.MOBILE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                mobileType = NetworkType.MOBILE_4G;
                break;
            default:
                mobileType = 0;
        }

        return mobileType;
    }


}
