/*
 * Carries the outcome of one server call: a status string, an integer code, an error code and
 * detail, and a typed result. Every setter returns this, which lets performAuth copy the fields of
 * one response into a response of another result type in one chain.
 */
package com.garrivex.sdk;

public class MCResponse<T> {
	private String status;
	private int code;
	private String errorCode;
	private String errorDetail;
	/**
	 * In performAuth this stays null unless the status equals SUCCESS.
	 */
	private T result;
	
	public String getStatus() {
		return status;
	}
	public MCResponse<T> setStatus(String status) {
		this.status = status;
		return this;
	}
	public int getCode() {
		return code;
	}
	public MCResponse<T> setCode(int code) {
		this.code = code;
		return this;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public MCResponse<T> setErrorCode(String errorCode) {
		this.errorCode = errorCode;
		return this;
	}
	public String getErrorDetail() {
		return errorDetail;
	}
	public MCResponse<T> setErrorDetail(String errorDetail) {
		this.errorDetail = errorDetail;
		return this;
	}
	public T getResult() {
		return result;
	}
	public MCResponse<T> setResult(T result) {
		this.result = result;
		return this;
	}
}
