/*
 * HTTP verbs for WebConnection; DefaultWebConnection sends anything but GET as POST.
 */
package com.garrivex.sdk.util;

public enum RequestMethod{
	GET,
	POST
}
