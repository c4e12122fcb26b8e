// Stand-in for the vivo ad SDK's VivoNativeExpressView: the view of a native express (feed) ad; a blank FrameLayout
// with no video, so its media listener is never called and pause/resume do nothing.
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.callback.MediaListener;

public class VivoNativeExpressView extends FrameLayout {

    public VivoNativeExpressView(Context context) {
        super(context);
    }

    public void setMediaListener(MediaListener mediaListener) {
    }

    public void pause() {
    }

    public void resume() {
    }
}
