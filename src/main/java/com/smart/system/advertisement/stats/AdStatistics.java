/*
 * Reports ad lifecycle events (config request and response, ad request, response, exposure, click,
 * close and splash skip) along two channels. Each report builds a positional string list, which
 * reportEvent hands to StatsUploader under a numeric event code, and a named ReportParams map,
 * which goes to EventDispatcher. Only the upload is gated by the reporter settings; the dispatcher
 * call is not. Several reports also split the config's cpInfo on '+' and send the pieces as a
 * separate cp event through reportCpInfo. Splash timing uses shared static state: markSplashBegin
 * must run before reportSplashShow, which consumes the mark.
 */
package com.smart.system.advertisement.stats;

import android.content.Context;
import android.os.SystemClock;

import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.network.NetworkUtils;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.stats.upload.StatsUploader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 广告统计
 */
public class AdStatistics {

    /**
     * Marks that no splash start is recorded; showBeginTime is compared against it by value.
     */
    static long invalidTime = -1;

    /**
     * Start of the current splash display in elapsedRealtime milliseconds, or invalidTime when
     * none is pending. Because it is static, only one splash is timed at a time, and a new
     * markSplashBegin overwrites an earlier mark that was never reported.
     */
    private static long showBeginTime = invalidTime;

    /**
     * These codes are uploaded regardless of reporter settings: 8020003 from reportAdRequest and
     * reportAdRequestAdapter, 8020004 from reportAdResponseAdapter, 8020005 from reportAdExpose
     * and 8020006 from reportAdClick. Every other code in this class is uploaded only when neither
     * reporter is enabled.
     */
    private static final int[] eventCodes = new int[]{
            8020003,
            8020004,
            8020005,
            8020006
    };

    private static boolean isEventCode(int eventCode) {
        for (int code : eventCodes) {
            if (eventCode == code) {
                return true;
            }
        }
        return false;
    }




    /**
     * 上报事件，非关键事件在已启用三方或内部上报时跳过
     */
    private static void reportEvent(Context context, int eventCode, List<String> dynamicValues) {
        // Example: code 8020007 (close) is dropped when ThirdPartyReporter is enabled, while
        // 8020005 (exposure) is uploaded either way; with both reporters disabled, every code
        // passes. The values are copied into a new list, so StatsUploader receives a list separate
        // from the caller's.
        if (isEventCode(eventCode) || !(ThirdPartyReporter.isEnabled() || InternalReporter.isEnabled())) {
            List<String> values = new ArrayList<>();
            values.addAll(dynamicValues);
            StatsUploader.upload(context, eventCode, values);
        }
    }

    /**
     * Uploads the app id, the constant 4060024 and the network type under 8020001. It then
     * forwards "req_con" to the dispatcher even when reportEvent drops the upload.
     */
    public static void reportRequestConfig(final Context context) {
        final List<String> tmp = new ArrayList<>();
        tmp.add(JJAdManager.getInstance().mAppId);
        tmp.add(String.valueOf(4060024));
        tmp.add(String.valueOf(NetworkUtils.getNetworkType(context)));
        reportEvent(context, 8020001, tmp);
        EventDispatcher.forwardEvent(context, "req_con", String.valueOf(4060024));
    }

    /**
     * Same as reportRequestConfig but without the network type, under 8020002 and "resp_con".
     */
    public static void reportResponseConfig(final Context context) {
        List<String> tmp = new ArrayList<>();
        tmp.add(JJAdManager.getInstance().mAppId);
        tmp.add(String.valueOf(4060024));
        reportEvent(context, 8020002, tmp);

        EventDispatcher.forwardEvent(context, "resp_con", String.valueOf(4060024));
    }


    /**
     * 请求广告
     */
    public static void reportAdRequest(final Context context, final AdConfigData config, final String positionId, boolean prefech) {
        // A null config reports nothing on either channel. Otherwise the upload list is adId,
        // adType, app id, position, 4060024, partner-partnerType-adStyle and network type, and
        // prefech selects the dispatcher event "pre_req_ad" instead of "req_ad".
        if (config == null) {
            return;
        }
        
        List<String> tmp = new ArrayList<>();
        tmp.add(config.getAdId());
        tmp.add(String.valueOf(config.getAdType()));
        tmp.add(JJAdManager.getInstance().mAppId);
        tmp.add(positionId);
        tmp.add(String.valueOf(4060024));
        tmp.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.adStyle);
        tmp.add(String.valueOf(NetworkUtils.getNetworkType(context)));
        reportEvent(context, 8020003, tmp);

        ReportParams values = new ReportParams();
        values.put("adId", config.getAdId());
        values.put("adType", config.getAdType());
        values.put("pos_id", positionId);
        values.put("cp_adType", config.getPartner() + "-" + config.getPartnerType() + "-" + config.adStyle);

        if (prefech) {
            EventDispatcher.forwardEventParams(context, "pre_req_ad", values);
        } else {
            EventDispatcher.forwardEventParams(context, "req_ad", values);
        }
    }

    /**
     * The upload is identical to reportAdRequest's, under the same code 8020003. The dispatcher
     * side differs by the event "req_ad_adapter" and the extra ad_req_reason field.
     */
    public static void reportAdRequestAdapter(final Context context, final AdConfigData config, final String positionId, int reason) {
        if (config == null) {
            return;
        }

        List<String> tmp = new ArrayList<>();
        tmp.add(config.getAdId());
        tmp.add(String.valueOf(config.getAdType()));
        tmp.add(JJAdManager.getInstance().mAppId);
        tmp.add(positionId);
        tmp.add(String.valueOf(4060024));
        tmp.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.adStyle);
        tmp.add(String.valueOf(NetworkUtils.getNetworkType(context)));
        reportEvent(context, 8020003, tmp);

        ReportParams values = new ReportParams();
        values.put("adId", config.getAdId());
        values.put("adType", config.getAdType());
        values.put("pos_id", positionId);
        values.put("cp_adType", config.getPartner() + "-" + config.getPartnerType() + "-" + config.adStyle);
        values.put("ad_req_reason", String.valueOf(reason));

        EventDispatcher.forwardEventParams(context, "req_ad_adapter", values);

    }

    /**
     * 请求广告
     */
    public static void reportGroupAdRequest(Context context, String patchId, String posId, boolean prefech) {
        // No config exists for a group request, so the patch id goes in the ad id slot, and the ad
        // type is an empty string in the upload and "unkonw" in the dispatcher fields. Code
        // 8020012 is outside the always-uploaded set. With prefech the event is "prreq_group_ad",
        // otherwise "req_group_ad".
        List<String> tmp = new ArrayList<>();
        tmp.add(patchId);
        tmp.add("");
        tmp.add(JJAdManager.getInstance().mAppId);
        tmp.add(posId);
        tmp.add(String.valueOf(4060024));
        reportEvent(context, 8020012, tmp);
        
        ReportParams values = new ReportParams();
        values.put("adId", patchId);
        values.put("adType", "unkonw");
        values.put("pos_id", posId);
        values.put("cp_adType", "unkonw");

        if (prefech) {
            EventDispatcher.forwardEventParams(context, "prreq_group_ad", values);
        } else {
            EventDispatcher.forwardEventParams(context, "req_group_ad", values);
        }
    }


    /**
     * 广告返回
     */
    public static void reportAdResponse(Context context, final AdConfigData config, final String positionId,
                                        boolean prefech, String subcode, String msg, long costTime,
                                        boolean fromCache, boolean isAdCache) {
        // A null config reports nothing. Otherwise the error code is the subcode prefixed with
        // "20" for a prefetch or "10" otherwise; for example, prefech true with subcode "3" gives
        // "203". Code 8020015 is outside the always-uploaded set.
        if (config == null) {
            return;
        }
        
        List<String> tmp = new ArrayList<>();
        tmp.add(config.getAdId());
        tmp.add(String.valueOf(config.getAdType()));
        tmp.add(JJAdManager.getInstance().mAppId);
        tmp.add(positionId);
        tmp.add(String.valueOf(4060024));
        tmp.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.cpInfo + "-" + config.adStyle);
        String subErrcode = (prefech ? "20" : "10") + subcode;
        tmp.add(subErrcode);
        reportEvent(context, 8020015, tmp);

        // The dispatcher's cp_adType uses only the text before the first '+' of cpInfo, while the
        // upload list carries the whole cpInfo; for example, cpInfo "x+12+n" contributes "x".
        // cpInfo must be non-null here.
        String[] pname = config.cpInfo.split("\\+");

        ReportParams values = new ReportParams();
        values.put("adId", config.getAdId());
        values.put("adType", config.getAdType());
        values.put("pos_id", positionId);
        values.put("cp_adType", truncateString(config.getPartner() + "-" + config.getPartnerType() + "-" + pname[0] + "-" + config.adStyle, 250));
        values.put("errorcode", subErrcode);
        values.put("errmsg", truncateString(msg, 250));
        // ad_use_cache comes from isAdCache, while fromCache separately selects "pre_resp_ad" over
        // "resp_ad".
        values.put("ad_use_cache", isAdCache ? "usecache" : "no");

        if (fromCache) {
            EventDispatcher.forwardEventParams(context, "pre_resp_ad", values);
        } else {
            EventDispatcher.forwardEventParams(context, "resp_ad", values);
        }
    }

    /**
     * Uses the same "20"/"10" prefixing as reportAdResponse but uploads under 8020004, which is
     * always uploaded. It reads config without a null check, so config and its cpInfo must be
     * non-null. Here fromCache only sets ad_save_cache; the event is always "resp_ad_adapter",
     * followed by a "resp_ad_cp" event built from the cpInfo pieces.
     */
    public static void reportAdResponseAdapter(Context context, final AdConfigData config, final String positionId,
                                        boolean prefech, String subcode, String msg, long costTime,
                                        boolean fromCache, int reason) {
        List<String> tmp = new ArrayList<>();

        tmp.add(config.getAdId());
        tmp.add(String.valueOf(config.getAdType()));
        tmp.add(JJAdManager.getInstance().mAppId);
        tmp.add(positionId);
        tmp.add(String.valueOf(4060024));
        tmp.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.cpInfo + "-" + config.adStyle);
        String subErrcode = (prefech ? "20" : "10") + subcode;
        tmp.add(subErrcode);
        reportEvent(context, 8020004, tmp);

        String[] pname = config.cpInfo.split("\\+");

        ReportParams values = new ReportParams();
        values.put("adId", config.getAdId());
        values.put("adType", config.getAdType());
        values.put("pos_id", positionId);
        values.put("cp_adType", truncateString(config.getPartner() + "-" + config.getPartnerType() + "-" + pname[0] + "-" + config.adStyle, 250));
        values.put("errorcode", subErrcode);
        values.put("errmsg", truncateString(msg, 250));
        values.put("ad_save_cache", fromCache ? "save_cache" : "unsave_cache");
        values.put("ad_save_reason", String.valueOf(reason));

        EventDispatcher.forwardEventParams(context, "resp_ad_adapter", values);

        // reportCpInfo reads indexes 0 to 3, so two or three pieces are padded to four with empty
        // strings: "a+b" becomes a, b, "", "". A single piece is left as is, and reportCpInfo then
        // sends nothing; with more than four pieces, only the first four reach the event.
        if (pname.length == 2) {
            pname = Arrays.copyOf(pname, 4);
            pname[2] = "";
            pname[3] = "";
        }
        if (pname.length == 3) {
            pname = Arrays.copyOf(pname, 4);
            pname[3] = "";
        }

        reportCpInfo(context, config.getAdId(), "resp_ad_cp", pname);
    }

    /**
     * The int subcode becomes its decimal string, after which reportAdResponseDefault applies.
     */
    public static void reportAdResponseCode(final Context context, final AdConfigData config, final String positionId,
                                        boolean prefech, int subcode, String msg, long costTime) {
        reportAdResponseDefault(context, config, positionId, prefech, String.valueOf(subcode), msg, costTime);
    }

    /**
     * 广告返回
     */
    public static void reportAdResponseDefault(final Context context, final AdConfigData config, final String positionId,
                                               boolean prefech, String subcode, String msg, long costTime) {

        // Passes fromCache false and reason -1, so the dispatcher sees ad_save_cache
        // "unsave_cache" and ad_save_reason "-1".
        reportAdResponseAdapter(context, config, positionId, prefech, subcode, msg, costTime, false, -1);
    }

    /**
     * Sends nothing unless cps has more than one entry. The empty catch swallows any exception, so
     * a null array, or an unpadded array of two or three entries that fails at cps[2] or cps[3],
     * silently drops the event without breaking the caller.
     */
    public static void reportCpInfo(Context context, String adId, String eventName, String[] cps){
        try {
            if (cps.length > 1) {
                ReportParams values = new ReportParams();
                values.put("adId", adId);
                values.put("ad_cp", cps[0]);
                values.put("cp_ad_num", cps[1]);
                values.put("cp_ad_name", cps[2]);
                values.put("cp_owner", cps[3]);
                EventDispatcher.forwardEventParams(context, eventName, values);
            }
        } catch (Exception e) {}
    }

    /**
     * Keeps str within limit bytes of its getBytes encoding; a null str, or any exception, yields
     * "other". A string already within the limit is returned unchanged.
     */
    private static String truncateString(String str, int limit){
        try {
            if (null != str) {
                byte[] b = str.getBytes();

                if (b.length > limit) {
                    int end = limit;
                    // 截断处落在多字节字符中间时，退到该字符的首字节
                    while (end > 0 && (b[end] & 0xC0) == 0x80) {
                        end--;
                    }
                    str = new String(b, 0, end);
                }
            } else {
                str = "other";
            }
        } catch (Exception e){
            str = "other";
        }

        return str;
    }

    /**
     * Both branches upload under 8020013, which is outside the always-uploaded set, and choose
     * "preresp_group_ad" or "resp_group_ad" by fromCache. With prefech, the report describes the
     * chosen config, so config and cpInfo must be non-null, and its upload list omits 4060024 and
     * appends msg. Without prefech, config is not read and the patch id fills the ad id slot, as
     * in reportGroupAdRequest.
     */
    public static void reportGroupAdResponse(Context context, String patchId, final AdConfigData config, String posId,
                                        boolean prefech, String subcode, String msg, long costTime, boolean fromCache) {
        String subErrcode;

        if (prefech) {
            List<String> tmp = new ArrayList<>();
            tmp.add(config.getAdId());
            tmp.add(String.valueOf(config.getAdType()));
            tmp.add(JJAdManager.getInstance().mAppId);
            tmp.add(posId);
            tmp.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.cpInfo);
            // In this branch prefech is true, so the prefix is always "20"; the else branch
            // likewise always gets "10".
            subErrcode = (prefech ? "20" : "10") + subcode;
            tmp.add(subErrcode);
            tmp.add(msg);
            reportEvent(context, 8020013, tmp);

            String[] pname = config.cpInfo.split("\\+");

            ReportParams values = new ReportParams();
            values.put("adId", config.getAdId());
            values.put("adType", config.getAdType());
            values.put("pos_id", posId);
            values.put("cp_adType", config.getPartner() + "-" + config.getPartnerType() + "-" + pname[0]);
            values.put("errorcode", truncateString(subErrcode, 250));
            values.put("errmsg", truncateString(msg, 250));

            if (fromCache) {
                EventDispatcher.forwardEventParams(context, "preresp_group_ad", values);
            } else {
                EventDispatcher.forwardEventParams(context, "resp_group_ad", values);
            }

        } else {

            List<String> tmp = new ArrayList<>();
            tmp.add(patchId);
            tmp.add("");
            tmp.add(JJAdManager.getInstance().mAppId);
            tmp.add(posId);
            tmp.add(String.valueOf(4060024));
            subErrcode = (prefech ? "20" : "10") + subcode;
            tmp.add(subErrcode);
            tmp.add(msg);
            reportEvent(context, 8020013, tmp);

            ReportParams values = new ReportParams();
            values.put("adId", patchId);
            values.put("adType", "unkonw");
            values.put("pos_id", posId);
            values.put("cp_adType", "unkonw");
            values.put("errorcode", truncateString(subErrcode, 250));
            values.put("errmsg", truncateString(msg, 250));

            if (fromCache) {
                EventDispatcher.forwardEventParams(context, "preresp_group_ad", values);
            } else {
                EventDispatcher.forwardEventParams(context, "resp_group_ad", values);
            }
        }

    }

    public static void reportGroupAdResponseCode(Context context, String patchId, final AdConfigData config, String posId,
                                                 boolean prefech, int subcode, String msg, long costTime, boolean fromCache) {
        reportGroupAdResponse(context, patchId, config, posId, prefech, String.valueOf(subcode), msg, costTime, fromCache);
    }


    /**
     * 广告曝光
     */
    public static void reportAdExpose(Context context, AdConfigData config, String positionId) {
        // Uploads the exposure under 8020005, which is always uploaded, then forwards "ad_exp"
        // and, with cpInfo split and padded as in reportAdResponseAdapter, "ad_exp_cp". config and
        // its cpInfo must be non-null.
        List<String> tmp = new ArrayList<>();
        tmp.add(config.getAdId());
        tmp.add(String.valueOf(config.getAdType()));
        tmp.add(JJAdManager.getInstance().mAppId);
        tmp.add(positionId);
        tmp.add(String.valueOf(4060024));
        tmp.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.cpInfo + "-" + config.adStyle);
        reportEvent(context, 8020005, tmp);

        String[] pname = config.cpInfo.split("\\+");

        ReportParams values = new ReportParams();
        values.put("adId", config.getAdId());
        values.put("adType", config.getAdType());
        values.put("pos_id", positionId);
        values.put("cp_adType", truncateString(config.getPartner() + "-" + config.getPartnerType() + "-" + pname[0] + "-" + config.adStyle, 250));

        EventDispatcher.forwardEventParams(context, "ad_exp", values);

        if (pname.length == 2) {
            pname = Arrays.copyOf(pname, 4);
            pname[2] = "";
            pname[3] = "";
        }
        if (pname.length == 3) {
            pname = Arrays.copyOf(pname, 4);
            pname[3] = "";
        }

        reportCpInfo(context, config.getAdId(), "ad_exp_cp", pname);
    }

    /**
     * 广告点击
     */
    public static void reportAdClick(Context context, AdConfigData config, String positionId) {
        // Follows the exposure pattern with code 8020006, the network type appended to the upload,
        // and the events "ad_click" and "ad_click_cp".
        List<String> tmp = new ArrayList<>();
        tmp.add(config.getAdId());
        tmp.add(String.valueOf(config.getAdType()));
        tmp.add(JJAdManager.getInstance().mAppId);
        tmp.add(positionId);
        tmp.add(String.valueOf(4060024));
        tmp.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.cpInfo + "-" + config.adStyle);
        tmp.add(String.valueOf(NetworkUtils.getNetworkType(context)));
        reportEvent(context, 8020006, tmp);

        String[] pname = config.cpInfo.split("\\+");

        ReportParams values = new ReportParams();
        values.put("adId", config.getAdId());
        values.put("adType", config.getAdType());
        values.put("pos_id", positionId);
        values.put("cp_adType", truncateString(config.getPartner() + "-" + config.getPartnerType() + "-" + pname[0] + "-" + config.adStyle, 250));

        EventDispatcher.forwardEventParams(context, "ad_click", values);

        if (pname.length == 2) {
            pname = Arrays.copyOf(pname, 4);
            pname[2] = "";
            pname[3] = "";
        }
        if (pname.length == 3) {
            pname = Arrays.copyOf(pname, 4);
            pname[3] = "";
        }

        reportCpInfo(context, config.getAdId(), "ad_click_cp", pname);
    }

    /**
     * 广告关闭
     */
    public static void reportAdClose(Context context, AdConfigData config, String positionId) {
        // Reports only partner-partnerType, without cpInfo or adStyle, under 8020007. That upload
        // is dropped when either reporter is enabled, while "ad_close" is forwarded regardless.
        List<String> tmp = new ArrayList<>();
        tmp.add(config.getAdId());
        tmp.add(String.valueOf(config.getAdType()));
        tmp.add(JJAdManager.getInstance().mAppId);
        tmp.add(positionId);
        tmp.add(String.valueOf(4060024));
        tmp.add(config.getPartner() + "-" + config.getPartnerType());
        reportEvent(context, 8020007, tmp);

        ReportParams values = new ReportParams();
        values.put("adId", config.getAdId());
        values.put("adType", config.getAdType());
        values.put("pos_id", positionId);
        values.put("cp_adType", config.getPartner() + "-" + config.getPartnerType());
        EventDispatcher.forwardEventParams(context, "ad_close", values);

    }

    /*
     * 广告跳过
     */

    private static void reportSplashSkip(Context context, final AdConfigData config, final String positionId, int errorcode, long showTimeCost) {
        // Called from reportSplashShow. The caller's error code is sent as splash_skip_type and
        // the measured duration as show_time, uploaded under 8020009.
        List<String> values = new ArrayList<>();
        values.add(config.getAdId());
        values.add(String.valueOf(config.getAdType()));
        values.add(JJAdManager.getInstance().mAppId);
        values.add(positionId);
        values.add(String.valueOf(4060024));
        values.add(String.valueOf(errorcode));
        values.add(String.valueOf(showTimeCost));
        reportEvent(context, 8020009, values);

        ReportParams params = new ReportParams();
        params.put("adId", config.getAdId());
        params.put("adType", config.getAdType());
        params.put("pos_id", positionId);
        params.put("splash_skip_type", errorcode);
        params.put("show_time", showTimeCost);

        EventDispatcher.forwardEventParams(context, "splash_skip", params);
    }

    public static void markSplashBegin() {
        // elapsedRealtime is monotonic and counts time spent in sleep, so a wall-clock change
        // cannot distort the measured duration.
        showBeginTime = SystemClock.elapsedRealtime();

    }

    /**
     * 上报开屏展示时长，需先调用 markSplashBegin
     */
    public static void reportSplashShow(Context context, final AdConfigData config, final String positionId, int errorCode) {
        // With no pending mark, the call only logs and reports nothing. Example: markSplashBegin
        // at 10,000 ms and this call at 13,500 ms report show_time 3500. Resetting to invalidTime
        // afterwards means a second call without a new mark also reports nothing.
        if (showBeginTime == invalidTime) {
            AdLogger.logDebug("AdStatictis", "SPLASH AD showBeginTime INVALID.");
            return;
        }
        
        long currentTime = SystemClock.elapsedRealtime();
        long showTime = currentTime - showBeginTime;
        reportSplashSkip(context, config, positionId, errorCode, showTime);
        showBeginTime = invalidTime;
    }

    public static void reportAdMyClick(Context context, AdConfigData config, String positionId) {
        // Sends the same fields as reportAdClose plus the network type, under 8020011 and
        // "ad_my_click"; config must be non-null.
        List<String> tmp = new ArrayList<>();

        tmp.add(config.getAdId());
        tmp.add(String.valueOf(config.getAdType()));
        tmp.add(JJAdManager.getInstance().mAppId);
        tmp.add(positionId);
        tmp.add(String.valueOf(4060024));
        tmp.add(config.getPartner() + "-" + config.getPartnerType());
        tmp.add(String.valueOf(NetworkUtils.getNetworkType(context)));

        reportEvent(context, 8020011, tmp);

        ReportParams params = new ReportParams();
        params.put("adId", config.getAdId());
        params.put("adType", config.getAdType());
        params.put("pos_id", positionId);
        params.put("cp_adType", config.getPartner() + "-" + config.getPartnerType());

        EventDispatcher.forwardEventParams(context, "ad_my_click", params);
    }
}
