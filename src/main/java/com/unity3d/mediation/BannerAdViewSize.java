/*
 * Holds the width and height a banner is asked for, fixed at construction; no unit or range is
 * checked.
 */
package com.unity3d.mediation;

/**
 * The size a banner is asked for.
 */
public class BannerAdViewSize {
    private final int width;
    private final int height;

    public BannerAdViewSize(int width, int height) {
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
