// Stand-in for Facebook Audience Network MediaView: the native ad's media area, shown as a solid placeholder colour.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the ad; only sets a colour.
     */
    public void setNativeAd(NativeAd nativeAd) {
        setBackgroundColor(0xFFB0BEC5);
    }
}
