package com.valvolio.lib.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round action button of a FloatingActionMenu; its label is its content description.
 */
public class FloatingActionButton extends ImageButton {
    private String labelText;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelText(String text) {
        labelText = text;
        setContentDescription(text);
    }

    public String getLabelText() {
        return labelText;
    }
}
