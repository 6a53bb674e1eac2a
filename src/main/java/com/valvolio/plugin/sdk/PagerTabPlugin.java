/*
 * Extends FePlugin with a getter for the View the plugin supplies.
 */
package com.valvolio.plugin.sdk;

import android.view.View;

public interface PagerTabPlugin extends FePlugin {
	public View getView();
}
