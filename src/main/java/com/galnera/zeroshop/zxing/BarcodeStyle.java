package com.galnera.zeroshop.zxing;

/**
 * Colours of a drawn code: the background, then the modules.
 */
public enum BarcodeStyle {
    /** white background, #cd8f09 modules */
    WhiteAndcd8f09(0xFFFFFFFF, 0xFFCD8F09);

    /**
     * These are full ARGB ints with opaque alpha, used as bitmap pixels as they are.
     */
    final int background;
    final int foreground;

    BarcodeStyle(int background, int foreground) {
        this.background = background;
        this.foreground = foreground;
    }
}
