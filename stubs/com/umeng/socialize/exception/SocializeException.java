// Stand-in for the Umeng social SDK's error type (not served by any registry).
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	public SocializeException(String message) {
		super(message);
	}
}
