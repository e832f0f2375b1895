/*
 * Unchecked failure raised when no key service is set, and, keeping the cause, when stream
 * encryption or decryption throws.
 */
package com.lanveto.utilities.java.securitytools;

public class XimaSecurityException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XimaSecurityException() {
		super();
	}

	public XimaSecurityException(String message, Throwable cause) {
		super(message, cause);
	}

	public XimaSecurityException(String message) {
		super(message);
	}

	public XimaSecurityException(Throwable cause) {
		super(cause);
	}

}
