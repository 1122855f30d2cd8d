/*
 * Unchecked exception that carries an integer error code with its message and cause, plus two
 * data-handling code constants; the code is the last argument of each constructor that takes one.
 */
package com.alralor.sdk.lucie.service;

public class DataAdapterException extends RuntimeException {

	public DataAdapterException(int errorCode) {
		code = errorCode;
	}

	public DataAdapterException(String detailMessage, int code) {
		super(detailMessage);
		this.code = code;
	}

	public DataAdapterException(String detailMessage, Throwable throwable, int code) {
		super(detailMessage, throwable);
		this.code = code;
	}

	public DataAdapterException(Throwable throwable, int code) {
		super(throwable);
		this.code = code;
	}

	/**
	 * Each constructor overwrites this -1.
	 */
	protected int code = -1;

	public static final int DATA_PARSING_ERROR = -200;

	public static final int DATA_NOT_FOUND_ERROR = -205;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
