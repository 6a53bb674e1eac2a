package com.themekit.core.setter;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the theme kit's view setter (the "Colorful" theme switcher): re-colours a view
 * and chosen children from attributes of the current theme. The root gets its background from
 * the attribute given to the constructor (0: none); each child, found under the root by id when
 * the theme is applied, gets its background colour, text colour or background drawable.
 */
public class ThemeViewSetter {
    private static final int BACKGROUND = 0;
    private static final int TEXT_COLOR = 1;
    private static final int BACKGROUND_DRAWABLE = 2;

    private final View mRoot;
    private final int mRootAttr;
    private final List<int[]> mChildren = new ArrayList<>();

    public ThemeViewSetter(View root, int backgroundAttr) {
        mRoot = root;
        mRootAttr = backgroundAttr;
    }

    public ThemeViewSetter childBackground(int viewId, int attr) {
        mChildren.add(new int[]{viewId, attr, BACKGROUND});
        return this;
    }

    public ThemeViewSetter childTextColor(int viewId, int attr) {
        mChildren.add(new int[]{viewId, attr, TEXT_COLOR});
        return this;
    }

    public ThemeViewSetter childBackgroundDrawable(int viewId, int attr) {
        mChildren.add(new int[]{viewId, attr, BACKGROUND_DRAWABLE});
        return this;
    }

    /** Applies the attributes as the theme resolves them. */
    public void apply(Resources.Theme theme) {
        if (mRoot == null) {
            return;
        }
        if (mRootAttr != 0) {
            setBackground(mRoot, theme, mRootAttr);
        }
        for (int[] child : mChildren) {
            View view = mRoot.findViewById(child[0]);
            if (view == null) {
                continue;
            }
            switch (child[2]) {
                case TEXT_COLOR:
                    TypedValue value = new TypedValue();
                    if (view instanceof TextView && theme.resolveAttribute(child[1], value, true)) {
                        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                            ((TextView) view).setTextColor(value.data);
                        } else if (value.resourceId != 0) {
                            ((TextView) view).setTextColor(view.getResources().getColorStateList(value.resourceId, theme));
                        }
                    }
                    break;
                case BACKGROUND_DRAWABLE:
                    TypedValue drawable = new TypedValue();
                    if (theme.resolveAttribute(child[1], drawable, true) && drawable.resourceId != 0) {
                        view.setBackgroundResource(drawable.resourceId);
                    } else {
                        setBackground(view, theme, child[1]);
                    }
                    break;
                default:
                    setBackground(view, theme, child[1]);
                    break;
            }
        }
    }

    private static void setBackground(View view, Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        if (!theme.resolveAttribute(attr, value, true)) {
            return;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            view.setBackgroundColor(value.data);
        } else if (value.resourceId != 0) {
            view.setBackgroundResource(value.resourceId);
        }
    }
}
