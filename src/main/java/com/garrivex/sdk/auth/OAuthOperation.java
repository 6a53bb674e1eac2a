/*
 * Common base type for the auth operations, adding nothing to MCOperation.
 */
package com.garrivex.sdk.auth;

import com.garrivex.sdk.MCOperation;

public abstract class OAuthOperation extends MCOperation {

}
