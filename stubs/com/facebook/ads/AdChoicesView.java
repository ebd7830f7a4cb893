// Stand-in for Facebook Audience Network AdChoicesView: a small view reading "AdChoices".
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
