/*
 * Checked exception that carries a message and, through the second constructor, a cause.
 */
package com.fr.web.core.action;

public class InvalidUserException extends Exception {

	public InvalidUserException(String msg) {
		super(msg);
	}

	public InvalidUserException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}
