// Stand-in for Facebook Audience Network NativeAd (short names as the callers use them): c() loads and answers on
// the main looper with the listener's a(); g/h/i/j are the title, body, call-to-action and social context, each
// saying it is an ad; e() is the icon, drawn as a solid colour; registered views log their clicks and report b().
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

    public void c() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(this);
            }
        });
    }

    public String g() {
        return "Sponsored";
    }

    public String h() {
        return "Ad placeholder";
    }

    public String i() {
        return "Learn more";
    }

    public String j() {
        return "Audience Network";
    }

    public Image e() {
        return new Image();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(new ColorDrawable(0xFF90A4AE));
        }
    }

    public void registerViewForInteraction(View view, List<View> views) {
        u();
        clickableViews.addAll(views != null ? views : Collections.singletonList(view));
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                Log.i("FacebookAds", "Facebook native ad clicked");
                if (listener != null) {
                    listener.b(this);
                }
            });
        }
    }

    public void u() {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    public static class Image {
    }
}
