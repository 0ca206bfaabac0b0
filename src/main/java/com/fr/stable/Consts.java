package com.fr.stable;

/**
 * Version and address constants of the server.
 */
public interface Consts {

    /**
     * The version, as it appears in the names of the files shipped for it (e.g. the applet jar).
     */
    public static final String VERSION = "7.1";

    /**
     * The address of the company website that the client may link to.
     */
    public static final String WEBSITE_URL = "http://www.example.com";
}
