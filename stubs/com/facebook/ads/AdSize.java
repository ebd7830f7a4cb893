// Stand-in for Facebook Audience Network AdSize (short name as the callers use it): d is the 320x50 dp banner.
package com.facebook.ads;

public class AdSize {
    public static final AdSize d = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
