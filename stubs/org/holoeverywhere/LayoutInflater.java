package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for HoloEverywhere 1.6's LayoutInflater: a platform inflater that builds the
 * HoloEverywhere widget for a plain tag (TextView, EditText, ...) where the library has one, so
 * that views found in a layout can be cast to the org.holoeverywhere.widget types.
 */
public class LayoutInflater extends android.view.LayoutInflater {
    private static final String HOLO_WIDGETS = "org.holoeverywhere.widget.";
    private static final String[] PLATFORM_PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    protected LayoutInflater(android.view.LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    public static LayoutInflater from(Context context) {
        return from(android.view.LayoutInflater.from(context));
    }

    public static LayoutInflater from(android.view.LayoutInflater inflater) {
        if (inflater instanceof LayoutInflater) {
            return (LayoutInflater) inflater;
        }
        return new LayoutInflater(inflater, inflater.getContext());
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflater(this, newContext);
    }

    /** The HoloEverywhere widget for a plain tag, or null when the library has none of that name. */
    public static View createHoloView(String name, Context context, AttributeSet attrs) {
        if (name.indexOf('.') >= 0) {
            return null;
        }
        Class<?> type;
        try {
            type = Class.forName(HOLO_WIDGETS + name, false, LayoutInflater.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
        if (!View.class.isAssignableFrom(type) || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
            return null;
        }
        try {
            return (View) type.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        } catch (ReflectiveOperationException e) {
            throw new android.view.InflateException(attrs.getPositionDescription() + ": error inflating " + HOLO_WIDGETS + name, e);
        }
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        View view = createHoloView(name, getContext(), attrs);
        if (view != null) {
            return view;
        }
        for (String prefix : PLATFORM_PREFIXES) {
            try {
                view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return super.onCreateView(name, attrs);
    }
}
