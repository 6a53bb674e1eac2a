/*
 * Supplies an FePlugin instance through a single getter.
 */
package com.valvolio.plugin.sdk;

public interface FePluginBase {
	public FePlugin getInstance();
}
