package com.fr.web.core.action;

/**
 * Shows the login page of a form (the form module registers it in BaseFactory).
 */
public interface FormLoginUIExecutor extends LoginUIExecutor {
}
