package com.priretor.common.face;

/**
 * The center's reply: {"retValue": true|false, "message": "..."|null}.
 */
public class VerifyResult {

	private boolean retValue;

	private String message;

	public boolean isRetValue() {
		return retValue;
	}

	public String getMessage() {
		return message;
	}
}
