// Stand-in for Facebook Audience Network NativeAd: loadAd() answers on the main looper with the listener's
// onAdLoaded(); the title, body, call to action and social context each say it is an ad; the icon is drawn as a
// solid colour; registered views log their clicks and report onAdClicked().
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;
    private final List<View> clickableViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always onAdLoaded, never onError.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    /**
     * Fixed text, even before loadAd; the real getters give the loaded ad's fields.
     */
    public String getAdTitle() {
        return "Sponsored";
    }

    public String getAdBody() {
        return "Ad placeholder";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public String getAdSocialContext() {
        return "Audience Network";
    }

    public Image getAdIcon() {
        return new Image();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(new ColorDrawable(0xFF90A4AE));
        }
    }

    public void registerViewForInteraction(View view, List<View> views) {
        unregisterView();
        clickableViews.addAll(views != null ? views : Collections.singletonList(view));
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                Log.i("FacebookAds", "Facebook native ad clicked");
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
    }

    public void unregisterView() {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    public static class Image {
    }
}
