// Stand-in for Google Mobile Ads: an ad size in dp; SMART_BANNER is full width, automatic height.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2, "smart_banner");

    private final int mWidth;
    private final int mHeight;
    private final String mName;

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height);
    }

    private AdSize(int width, int height, String name) {
        mWidth = width;
        mHeight = height;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
