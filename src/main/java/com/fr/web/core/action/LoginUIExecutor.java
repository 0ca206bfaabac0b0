package com.fr.web.core.action;

/**
 * Shows the login page; a module that has one registers it through LoginExecutorRegistry.
 */
public interface LoginUIExecutor {
}
