/*
 * An unchecked exception that carries an optional integer error code alongside the message and
 * cause.
 */
package com.garrivex.sdk.exception;

public class ApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    
    /**
     * Constructors without a code leave this at 0, so getErrorCode cannot tell a missing code from
     * an explicit 0.
     */
    private int errorCode;
    
    /**
     * This constructor sets no message, so getMessage returns null.
     */
    public ApiException(int errorCode)
    {
    	this.errorCode = errorCode;
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    public ApiException(Throwable throwable) {
        super(throwable);
    }
    
    public ApiException(int errorCode,String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }
    
    public ApiException(int errorCode,Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }

    public ApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public ApiException(int errorCode,String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }
    
    public int getErrorCode()
    {
    	return errorCode;
    }

}
