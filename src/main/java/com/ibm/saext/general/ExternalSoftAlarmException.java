/*
 * Unchecked exception that the database helpers throw in place of SQLException, keeping the
 * original error as its cause so callers need no throws clauses.
 */
package com.ibm.saext.general;

public class ExternalSoftAlarmException extends RuntimeException{
  private static final long serialVersionUID = 8296735148592451286L;

public ExternalSoftAlarmException() {
		super();
	}

	public ExternalSoftAlarmException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExternalSoftAlarmException(String message) {
		super(message);
	}

	public ExternalSoftAlarmException(Throwable cause) {
		super(cause);
	}
	
  
  
}
