/*
 * Plain data holder for one ad config entry, filled field by field by AdConfigStore.parseItem,
 * with public fields and read-only getters. Missing JSON keys leave strings empty and most numbers
 * at 0, except the factors and maxRequestCount, which get their own defaults.
 */
package com.smart.system.advertisement.config;

/**
 * 一条广告配置（融合配置 JSON 中分组下的一项）
 */
public class AdConfigData {
    //配置项ID
    public String adId;
    //广告类型：1开屏 2插屏 3/4/5/9/12/13信息流 6/7banner 10激励视频
    public int adType;
    //分组请求方式：2并行 3加载器 其他串行
    public int adPlatType;
    //广告平台：BMOB BD SM VIVO OPPO XIAOMI TC JD TTGM TT JJ PLB UM
    public String partner;
    //平台广告形式
    public int partnerType;
    /**
     * Reads as 0 when the JSON omits accessType.
     */
    public int accessType;
    /**
     * optBoolean gives false for a missing key, so entries count as enabled unless explicitly
     * marked.
     */
    public boolean disabled;
    //平台应用ID
    public String appId;
    //平台广告位ID
    public String partnerPosId;
    public String adStyle;
    //cp+adNum+adName+owner
    public String cpInfo;
    //权重，按 weight * decayFactor^请求次数 排序
    public double weight;
    /**
     * Parsed with a default of 1, so by the formula above a missing factor leaves weight undecayed
     * however many requests are made.
     */
    public double decayFactor;
    //按 ecpm * ecpmFactor^展示次数 排序
    public double ecpm;
    /**
     * Also defaults to 1 in parsing, so a missing factor keeps ecpm constant across shows.
     */
    public double ecpmFactor;
    public int priority;
    //优先时段，毫秒
    public long priorityDuration;
    //每天最大请求次数，小于0不限
    public int maxRequestCount;
    //单次请求超时，毫秒
    public long requestTimeout;
    //两次请求的最小间隔，毫秒
    public long requestInterval;

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdPlatType() {
        return adPlatType;
    }

    public String getPartner() {
        return partner;
    }

    public int getPartnerType() {
        return partnerType;
    }

    public int getAccessType() {
        return accessType;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getPartnerPosId() {
        return partnerPosId;
    }

    public double getWeight() {
        return weight;
    }

    public double getDecayFactor() {
        return decayFactor;
    }

    public double getEcpm() {
        return ecpm;
    }

    public double getEcpmFactor() {
        return ecpmFactor;
    }

    public int getPriority() {
        return priority;
    }

    public long getPriorityDuration() {
        return priorityDuration;
    }

    /**
     * Parsing defaults this to -1, the unlimited case in the field's rule, so a missing key
     * imposes no daily cap.
     */
    public int getMaxRequestCount() {
        return maxRequestCount;
    }

    /**
     * Reads 0 when the JSON omits requestTimeout.
     */
    public long getRequestTimeout() {
        return requestTimeout;
    }

    @Override
    public String toString() {
        // Prints only the ID, type, partner and position ID, leaving out weights and limits.
        return "AdConfigData{adId=" + adId + ", adType=" + adType + ", partner=" + partner
                + ", partnerPosId=" + partnerPosId + "}";
    }
}
