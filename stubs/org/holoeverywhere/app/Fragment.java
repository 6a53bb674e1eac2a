package org.holoeverywhere.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

/**
 * Stand-in for HoloEverywhere 1.6's Fragment: a support Fragment whose onCreateView gets the
 * HoloEverywhere {@link LayoutInflater}.
 */
public class Fragment extends android.support.v4.app.Fragment {

    public static Fragment instantiate(Context context, String fname, Bundle args) {
        return (Fragment) android.support.v4.app.Fragment.instantiate(context, fname, args);
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            onAttach((Activity) activity);
        }
    }

    /** Called on attach to a HoloEverywhere Activity. */
    public void onAttach(Activity activity) {
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(LayoutInflater.from(inflater), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
