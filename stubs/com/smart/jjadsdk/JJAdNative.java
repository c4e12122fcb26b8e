// Stand-in for the JJ ad SDK's JJAdNative: the banner and feed ad loader. The project's listener declares no callback,
// so a load has nothing to answer through: the loads and destroy() do nothing.
package com.smart.jjadsdk;

import android.content.Context;

public class JJAdNative {

    public interface JJExpressAdListener {
    }

    public void loadJJExpressBannerAd(JJAdSlot slot, Context context, JJExpressAdListener listener) {
    }

    public void loadJJExpressFeedAd(JJAdSlot slot, Context context, JJExpressAdListener listener) {
    }

    public void destroy() {
    }
}
