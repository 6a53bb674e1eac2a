package org.holoeverywhere.preference;

/**
 * Stand-in for HoloEverywhere 1.6's SharedPreferences: the platform interface, whose edit()
 * gives this library's Editor.
 */
public interface SharedPreferences extends android.content.SharedPreferences {

    interface Editor extends android.content.SharedPreferences.Editor {
    }

    @Override
    Editor edit();
}
