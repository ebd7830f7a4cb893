// Stand-in for Facebook Audience Network AdView: a placeholder view reading "Ad" on a solid
// colour, sized from its AdSize; loadAd() answers on the main looper with the listener's onAdLoaded().
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF3B5998);
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(adSize.getWidth() * density));
        setMinHeight(Math.round(adSize.getHeight() * density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports onAdLoaded, never onError; the real one requests over the network.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }
}
