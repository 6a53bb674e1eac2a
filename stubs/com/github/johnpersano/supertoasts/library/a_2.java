package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for SuperToasts 2's activity toast, under the shrunk names the code calls: a(text) sets
 * the message, a(color) the background colour, b(priority) a priority level (kept, with no effect
 * here), n() shows it as a platform Toast laid out by the {@link Style}.
 */
public class a_2 {
    private final Activity mActivity;
    private final Style mStyle;
    private CharSequence mText = "";
    private int mPriority;

    public a_2(Activity activity, Style style) {
        mActivity = activity;
        mStyle = style;
    }

    public a_2 a(CharSequence text) {
        mText = text;
        return this;
    }

    public a_2 a(int color) {
        mStyle.c = color;
        return this;
    }

    public a_2 b(int priority) {
        mPriority = priority;
        return this;
    }

    public int getPriority() {
        return mPriority;
    }

    public CharSequence getText() {
        return mText;
    }

    /** Shows the toast. */
    public void n() {
        TextView view = new TextView(mActivity);
        view.setText(mText);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(mStyle.c);
        background.setCornerRadius(pad / 2f);
        view.setBackground(background);
        Toast toast = new Toast(mActivity);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(mStyle.g, mStyle.h, mStyle.i);
        toast.show();
    }
}
