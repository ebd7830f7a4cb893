// Stand-in for Facebook Audience Network's full-screen ad supertype (short name as the callers use it):
// b() shows the ad.
package com.facebook.ads;

public abstract class e implements Ad {

    public abstract boolean b();
}
