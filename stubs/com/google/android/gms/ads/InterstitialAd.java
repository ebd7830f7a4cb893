// Stand-in for Google Mobile Ads (AdMob) InterstitialAd: loadAd answers on the main looper with onAdLoaded();
// show() writes a line to android.util.Log and reports onAdOpened().
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * Opens even unloaded, unlike AdMob; onAdClosed is never sent.
     */
    public void show() {
        Log.i("AdMob", "AdMob interstitial shown");
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
