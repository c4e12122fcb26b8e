/*
 * Banner container view that inflates a fixed layout into itself and holds a supplied ad view
 * inside its FrameLayout slot. The constructor taking the config and fromId runs the attribute
 * constructor chain, which inflates the layout, and then stores the ad config and fromId in the
 * base class fields. setAdView swaps in a new ad view, and onDestroy empties this view and
 * detaches it from its parent.
 */
package com.smart.system.advertisement.vivo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.debug.AdLogger;

public class OppoExpressBannerView extends AdBaseView {

    private static final String LOG_TAG = "a";
    private Context context;

    boolean loaded = false;
    boolean paused = false;
    boolean destroyed = false;
    private ViewGroup container;
    private boolean visible = true;

    public OppoExpressBannerView(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View v = mInflater.inflate(R.layout.oppo_express_banner_ad_view, this, true);
        // The cast requires the layout's iv_listitem_express view to be a FrameLayout; otherwise
        // construction throws ClassCastException.
        container = (FrameLayout) v.findViewById(R.id.iv_listitem_express);
    }

    public OppoExpressBannerView(Context context, AdConfigData adConfigData,
                         String fromId) {
        // A null AttributeSet routes through the three- and four-argument constructors with zero
        // style values, so the layout is inflated before the config fields are set.
        this(context, null);
        this.context = context;
        mAdConfigData = adConfigData;
        mFromId = fromId;
    }

    public OppoExpressBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OppoExpressBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public OppoExpressBannerView setAdView(View view)
    {
        // A null view or a missing container leaves the current child in place, but loaded is
        // reset either way.
        loaded = false;
        if(container!=null&&view!=null){
            container.removeAllViews();
            container.addView(view);
        }
        return this;
    }

    @Override
    public void onDestroy() {
        AdLogger.logDebug(LOG_TAG, "onDestroy");
        destroyed = true;
        this.setOnClickListener(null);
        removeAllViews();
        // Detaching takes this view out of whatever ViewGroup hosts it, so it leaves the screen
        // layout as well as losing its children.
        if(getParent() instanceof ViewGroup)
        {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
