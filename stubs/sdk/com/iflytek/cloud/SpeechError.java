// Stand-in for the iFlytek speech SDK (no registry serves it): an error of a listening session,
// with the service's error code and a description.
package com.iflytek.cloud;

public class SpeechError {

	/** No speech was heard before the session timed out. */
	static final int NO_SPEECH = 10118;

	private final int errorCode;
	private final String description;

	SpeechError(int errorCode, String description) {
		this.errorCode = errorCode;
		this.description = description;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return description;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? description + "(错误码:" + errorCode + ")" : description;
	}
}
