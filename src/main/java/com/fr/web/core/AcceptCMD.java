package com.fr.web.core;

/**
 * A command that answers one value of the request parameter cmd.
 */
public interface AcceptCMD {

    /**
     * The cmd this command answers (compared ignoring case).
     *
     * @return the cmd
     */
    public String getCMD();
}
