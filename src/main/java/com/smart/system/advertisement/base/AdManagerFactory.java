/*
 * Maps an ad configuration's partner string to the singleton manager that drives that partner's
 * SDK. Callers reach the lazily created factory singleton, then call either getManager, which
 * resolves the partner through each manager's getInstance and fills in its app id, or
 * obtainManager, which resolves the same partner keys through peekInstance and leaves the app id
 * alone. Both paths return null for a null or disabled configuration and for a partner string that
 * matches no case. The two switch tables must be changed together when a partner is added.
 */
package com.smart.system.advertisement.base;

import android.content.Context;

import com.smart.system.advertisement.baidu.BaiduAdManager;
import com.smart.system.advertisement.bmob.BmobAdManager;
import com.smart.system.advertisement.tencent.TencentAdManager;
import com.smart.system.advertisement.cache.AdCacheManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.jd.JdAdManager;
import com.smart.system.advertisement.xiaomi.XiaomiAdManager;
import com.smart.system.advertisement.noop.NoopAdManager;
import com.smart.system.advertisement.debug.AdLogger;
import com.smart.system.advertisement.sigmob.SigmobAdManager;
import com.smart.system.advertisement.tt.TtAdManager;
import com.smart.system.advertisement.tt2.TTAdManager;
import com.smart.system.advertisement.ttgromore.TTGroMoreAdManager;
import com.smart.system.advertisement.vivo.VivoAdManager2;

/**
 * 广告适配器加载工厂类
 */
public final class AdManagerFactory {

    /**
     * Volatile so that a thread that skips the lock in getInstance sees a fully constructed
     * factory, as double-checked locking requires.
     */
    private static volatile AdManagerFactory instance;

    private AdManagerFactory() {

    }

    /**
     * The unlocked null test keeps later calls off the monitor; the second test inside the lock
     * stops two threads that both saw null from each building a factory.
     */
    public static AdManagerFactory getInstance() {
        if (instance == null) {
            synchronized (AdManagerFactory.class) {
                if (instance == null) {
                    instance = new AdManagerFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null config, a disabled one (checked after the debug log) or an unmatched
     * partner. Otherwise it returns the partner's manager with initAppId already run, so its appId
     * is set before the caller loads anything.
     */
    public BaseAdManager getManager(Context context, AdConfigData config){
        if(config == null){
            AdLogger.logDebug("AdMagerFactory", "getManager config null.");
            return null;
        }

        AdLogger.logDebug("AdMagerFactory", String.format("getManager partner = %s, p-type = %d, p-accessType = %d",
                config.getPartner(), config.getPartnerType(), config.getAccessType()));
        BaseAdManager ret = null;

        if(config.isDisabled()){
            return ret;
        }

        ret = createSdkManager(config.getPartner());
        if(ret != null){
            ret.initAppId(context);
        }

        return ret;
    }

    /**
     * Partner strings must match exactly and case-sensitively, so "bd" falls through to null, and
     * a null partner makes the String switch throw NullPointerException. "OPPO" maps to
     * NoopAdManager, "TT" to the tt2 package's TTAdManager, "JJ" to the tt package's TtAdManager,
     * and "UM" to the umeng package's TTAdManager, which is why that one is fully qualified.
     */
    private BaseAdManager createSdkManager(String partner) {
        BaseAdManager ret = null;

        switch (partner) {
            case "BMOB":
                ret = BmobAdManager.getInstance();
                break;
            case "BD":
                ret = BaiduAdManager.getInstance();
                break;
            case "SM":
                ret = SigmobAdManager.getInstance();
                break;
            case "VIVO":
                ret = VivoAdManager2.getInstance();
                break;
            case "OPPO":
                ret = NoopAdManager.getInstance();
                break;
            case "XIAOMI":
                ret = XiaomiAdManager.getInstance();
                break;
            case "TC":
                ret = TencentAdManager.getInstance();
                break;
            case "JD":
                ret = JdAdManager.getInstance();
                break;
            case "TTGM":
                ret = TTGroMoreAdManager.getInstance();
                break;
            case "TT":
                ret = TTAdManager.getInstance();
                break;
            case "JJ":
                ret = TtAdManager.getInstance();
                break;
            case "PLB":
                ret = AdCacheManager.getInstance();
                break;
            case "UM":
                ret = com.smart.system.advertisement.umeng.TTAdManager.getInstance();
                break;
        }
        AdLogger.logDebug("AdMagerFactory", "getSDKRealAdManager");
        return ret;
    }


    /**
     * Applies the same null and disabled checks as getManager, but logs nothing about the config
     * and skips initAppId, so the returned manager keeps whatever appId it already holds.
     */
    public BaseAdManager obtainManager(AdConfigData config){
        if(config == null){
            AdLogger.logDebug("AdMagerFactory", "obtainManager config null.");
            return null;
        }

        if(config.isDisabled()){
            return null;
        }

        return obtainSdkManager(config.getPartner());
    }

    /**
     * Uses the same partner keys and classes as createSdkManager, each resolved through
     * peekInstance instead of getInstance. An unmatched partner gives null, and a null partner
     * throws NullPointerException.
     */
    private BaseAdManager obtainSdkManager(String partner){
        BaseAdManager ret = null;

        switch (partner) {
            case "BMOB":
                ret = BmobAdManager.peekInstance();
                break;
            case "BD":
                ret = BaiduAdManager.peekInstance();
                break;
            case "SM":
                ret = SigmobAdManager.peekInstance();
                break;
            case "VIVO":
                ret = VivoAdManager2.peekInstance();
                break;
            case "OPPO":
                ret = NoopAdManager.peekInstance();
                break;
            case "XIAOMI":
                ret = XiaomiAdManager.peekInstance();
                break;
            case "TC":
                ret = TencentAdManager.peekInstance();
                break;
            case "JD":
                ret = JdAdManager.peekInstance();
                break;
            case "TTGM":
                ret = TTGroMoreAdManager.peekInstance();
                break;
            case "TT":
                ret = TTAdManager.peekInstance();
                break;
            case "JJ":
                ret = TtAdManager.peekInstance();
                break;
            case "PLB":
                ret = AdCacheManager.peekInstance();
                break;
            case "UM":
                ret = com.smart.system.advertisement.umeng.TTAdManager.peekInstance();
                break;
        }

        return ret;
    }


    public void release() {
    }

}
