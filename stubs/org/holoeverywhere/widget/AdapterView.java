package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

/**
 * Stand-in for HoloEverywhere 1.6's AdapterView: the platform AdapterView, with this library's
 * selection listener (which HoloEverywhere widgets such as {@link Spinner} take).
 */
public abstract class AdapterView<T extends Adapter> extends android.widget.AdapterView<T> {

    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
