/*
 * An AdBaseView that inflates a banner layout and hosts a vivo native express view inside its
 * container. bindNativeView places the SDK view and stores the result listener; resumeAd and
 * pauseAd pass lifecycle calls to that view. onNativeViewRemoved reacts only to the currently
 * bound view: it notifies the result listener and the feed operate listener, then tears the banner
 * down through onDestroy.
 */
package com.smart.system.advertisement.vivo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

public class JjExpressBannerView extends AdBaseView {

    private static final String LOG_TAG = "b";
    private Context context;

    boolean loaded = false;
    boolean paused = false;
    boolean destroyed = false;
    private ViewGroup container;
    private VivoNativeExpressView nativeView;
    private JJAdManager.AdResultListener listener;
    private boolean visible = true;

    /**
     * Every other constructor chains into this one, so the layout is always inflated and container
     * looked up whichever constructor is used.
     */
    public JjExpressBannerView(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View v = mInflater.inflate(R.layout.jj_express_banner_ad_view, this, true);
        // findViewById returns null if the layout lacks this id, which bindNativeView guards
        // against.
        container = (FrameLayout) v.findViewById(R.id.iv_listitem_express);
    }

    public JjExpressBannerView(Context context, AdConfigData adConfigData,
                         String fromId) {
        // Passing null attributes reaches the four-argument constructor with style values of 0;
        // config and fromId are then stored in the inherited fields.
        this(context, null);
        this.context = context;
        mAdConfigData = adConfigData;
        mFromId = fromId;
    }

    public JjExpressBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JjExpressBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public JjExpressBannerView bindNativeView(JJAdManager.AdResultListener listener,VivoNativeExpressView nativeView)
    {
        loaded = false;
        this.nativeView = nativeView;
        this.listener = listener;
        if(container!=null&&nativeView!=null){
            // Clearing first keeps at most one native view in the container when the banner is
            // bound again.
            container.removeAllViews();
            container.addView(nativeView);
        }
        // The partner ad is reset to null, and the SDK view is reached through nativeView.
        this.setPartnerAd(null);
        return this;
    }

    public void resumeAd() {
        if(nativeView!=null) {
            nativeView.resume();
        }
    }


    public void pauseAd() {
        if(nativeView!=null) {
            nativeView.pause();
        }
    }
    @Override
    public void onDestroy() {
        AdLogger.logDebug(LOG_TAG, "onDestroy");
        destroyed = true;
        this.setOnClickListener(null);
        // Children are removed and the banner is detached from its parent, so a destroyed banner
        // stays off screen.
        removeAllViews();
        if(getParent() instanceof ViewGroup)
        {
            ((ViewGroup) getParent()).removeView(this);
        }
        listener = null;
    }



    public void onNativeViewRemoved(VivoNativeExpressView view)
    {
        // The identity check stops removal of a view that was since replaced by bindNativeView
        // from tearing down the banner.
        if(view==this.nativeView){
            if(listener!=null) {
                listener.onAdViewRemoved(this);
                // The listener is cleared right after notifying, so onAdViewRemoved fires at most
                // once per bind.
                listener = null;
            }
            if(getFeedViewOperateListener() != null) {
                getFeedViewOperateListener().onRemoveView();
            }
            onDestroy();
        }
    }


}
