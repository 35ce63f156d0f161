// Stand-in: the ad service's banner sizes; the ad network is not part of this project.
package com.google.android.gms.ads;

public final class AdSize {
    /** Full width, the height the banner needs. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
