package com.fr.web.core.action;

/**
 * Holds the login page executor that the started modules registered; the last one wins.
 */
public class LoginExecutorRegistry {

    private static LoginUIExecutor executor;

    private LoginExecutorRegistry() {
    }

    /**
     * Registers the login page executor.
     *
     * @param loginUIExecutor the executor
     */
    public static void register(LoginUIExecutor loginUIExecutor) {
        // Replaces any earlier executor without a check, so the last to register wins.
        executor = loginUIExecutor;
    }
}
