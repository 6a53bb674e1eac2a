/*
 * An authentication-specific ApiException. Each constructor forwards to the matching ApiException
 * constructor, so codes, messages and causes behave the same, and a handler catching ApiException
 * also catches this unchecked type.
 */
package com.garrivex.sdk.exception;

public class ApiAuthException extends ApiException {

    private static final long serialVersionUID = 1L;

    public ApiAuthException(int errorCode) {
        super(errorCode);
    }

    public ApiAuthException(int errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public ApiAuthException(int errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public ApiAuthException(int errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    public ApiAuthException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ApiAuthException(String detailMessage) {
        super(detailMessage);
    }

    public ApiAuthException(Throwable throwable) {
        super(throwable);
    }

}
