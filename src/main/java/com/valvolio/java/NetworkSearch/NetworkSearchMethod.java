/*
 * A pluggable probe that reports whether the given address and port answered.
 */
package com.valvolio.java.NetworkSearch;

public interface NetworkSearchMethod {
	boolean searchMethod(String ip, int port);
}
