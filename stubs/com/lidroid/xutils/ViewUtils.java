package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for xUtils 2's view injection. inject(target) takes an Activity (setting its
 * {@link ContentView} layout first), a View, or a fragment (any class with getView(), after its
 * view is created), and fills each {@link ViewInject} field with the view of that id and binds
 * each {@link OnClick} method (taking the clicked View) to the clicks of the views it names.
 * Fields and methods of the target's own superclasses are bound too.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void inject(Object target) {
        View root;
        if (target instanceof Activity) {
            Activity activity = (Activity) target;
            ContentView contentView = findContentView(target.getClass());
            if (contentView != null) {
                activity.setContentView(contentView.value());
            }
            root = activity.getWindow().getDecorView();
        } else if (target instanceof View) {
            root = (View) target;
        } else {
            root = fragmentView(target);
        }
        inject(target, root);
    }

    public static void inject(Object target, View root) {
        if (root == null) {
            throw new IllegalStateException("no view to inject into " + target.getClass().getName());
        }
        for (Class<?> type = target.getClass(); type != null && !isFramework(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(target, root.findViewById(inject.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (final Method method : type.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    method.setAccessible(true);
                    for (int id : onClick.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            view.setOnClickListener(new ClickHandler(target, method));
                        }
                    }
                }
            }
        }
    }

    private static ContentView findContentView(Class<?> type) {
        for (; type != null && !isFramework(type); type = type.getSuperclass()) {
            ContentView contentView = type.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView;
            }
        }
        return null;
    }

    private static boolean isFramework(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("androidx.");
    }

    private static View fragmentView(Object fragment) {
        try {
            Method getView = fragment.getClass().getMethod("getView");
            return (View) getView.invoke(fragment);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassCastException e) {
            throw new IllegalArgumentException("cannot inject views into " + fragment.getClass().getName(), e);
        }
    }

    private static final class ClickHandler implements View.OnClickListener {
        private final Object mTarget;
        private final Method mMethod;

        ClickHandler(Object target, Method method) {
            mTarget = target;
            mMethod = method;
        }

        @Override
        public void onClick(View v) {
            try {
                if (mMethod.getParameterTypes().length == 0) {
                    mMethod.invoke(mTarget);
                } else {
                    mMethod.invoke(mTarget, v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IllegalStateException(cause);
            }
        }
    }
}
