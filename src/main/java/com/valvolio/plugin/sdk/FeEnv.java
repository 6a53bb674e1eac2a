package com.valvolio.plugin.sdk;

/**
 * The host's environment, handed to a plug-in through FePlugin.setFeEnv. The SDK asks nothing of it
 * yet.
 */
public class FeEnv {
}
