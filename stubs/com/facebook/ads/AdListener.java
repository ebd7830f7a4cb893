// Stand-in for Facebook Audience Network AdListener (short names as the callers use them):
// a = loaded, b = clicked, c = impression logged.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError error);

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);
}
