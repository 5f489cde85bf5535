// Stand-in for Google Mobile Ads' AdSize (not served by any registry): a banner width and height.
package com.google.android.gms.ads;

public final class AdSize {
    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
