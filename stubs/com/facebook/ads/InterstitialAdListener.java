// Stand-in for Facebook Audience Network InterstitialAdListener (short names as the callers use them):
// d = displayed, e = dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void d(Ad ad);

    void e(Ad ad);
}
