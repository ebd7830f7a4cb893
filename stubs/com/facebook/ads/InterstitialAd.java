// Stand-in for Facebook Audience Network InterstitialAd (short names as the callers use them): a() loads and
// answers on the main looper with the listener's a() (loaded); b() shows: writes a line to android.util.Log
// and reports d() (displayed).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd extends e {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(this);
            }
        });
    }

    @Override
    public boolean b() {
        Log.i("FacebookAds", "Facebook interstitial shown");
        if (listener != null) {
            listener.d(this);
        }
        return true;
    }
}
