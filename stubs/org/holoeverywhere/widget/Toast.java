package org.holoeverywhere.widget;

import android.content.Context;

/** Stand-in for HoloEverywhere 1.6's Toast: the platform Toast. */
public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }

    /** The text toast, as {@link #makeText(Context, CharSequence, int)}. */
    public static android.widget.Toast makeText_2(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }
}
