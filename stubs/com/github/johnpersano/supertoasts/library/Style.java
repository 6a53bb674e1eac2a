package com.github.johnpersano.supertoasts.library;

import android.view.Gravity;

/**
 * Stand-in for SuperToasts 2's Style, under the shrunk field names the code sets: c = background
 * colour, g = gravity, h = horizontal offset, i = vertical offset (pixels), e = frame kind (kept,
 * with no effect on the platform toast).
 */
public class Style {
    public int c = 0xff323232;
    public int e;
    public int g = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public int h;
    public int i;
}
