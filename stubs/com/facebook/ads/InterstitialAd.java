// Stand-in for Facebook Audience Network InterstitialAd: loadAd() answers on the main looper with the
// listener's onAdLoaded(); show() writes a line to android.util.Log and reports onInterstitialDisplayed().
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    /**
     * Always true, even unloaded; onInterstitialDismissed is never sent.
     */
    public boolean show() {
        Log.i("FacebookAds", "Facebook interstitial shown");
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
        }
        return true;
    }
}
