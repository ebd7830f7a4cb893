// Stand-in for Facebook Audience Network Ad: the common type of the ads.
package com.facebook.ads;

public interface Ad {
}
