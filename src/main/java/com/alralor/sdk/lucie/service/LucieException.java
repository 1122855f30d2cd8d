/*
 * Unchecked exception carrying an integer error code, with constants for configuration, network
 * and authentication failures; unlike DataAdapterException, the code is the first argument of
 * every constructor.
 */
package com.alralor.sdk.lucie.service;

public class LucieException extends RuntimeException {

	public LucieException(int errorCode) {
		code = errorCode;
	}

	public LucieException(int errorCode, String detailMessage) {
		super(detailMessage);
		this.code = errorCode;
	}

	public LucieException(int errorCode, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.code = errorCode;
	}

	public LucieException(int errorCode, Throwable throwable) {
		super(throwable);
		this.code = errorCode;
	}

	/**
	 * The -1 initializer runs before each constructor body, which always replaces it, so only
	 * setCode changes the code afterwards.
	 */
	protected int code = -1;

	public static final int CONFIGURATION_ERROR = -100;

	public static final int NETWORK_ERROR_FATAL = -110;

	public static final int CREDENTIALS_INCOMPLETE = -111;

	public static final int AUTH_FAILURE = -112;

	public static final int AUTH_TOKEN_INVALID = -113;

	public static final int NETWORK_IO_ERROR = -114;

	public static final int AUTH_SERVICE_UNAVAILABLE_ERROR = -115;

	public static final int AUTH_TOKEN_REFRESH_REQUIRED = -116;

	public static final int AUTH_UNKNOWN_ERROR = -117;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
