package com.fr.general.privilege;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Kept in the session as "fr_nocheck_hyperlinkinfo": the templates that a user may open through a
 * hyperlink without a privilege check, each with the time the link was handed out.
 */
public class NoCheckHyperLinkSessionAttribute implements Serializable {
    /** file name -> (username + "\n" + servlet path -> Long time) */
    private final Map links = new HashMap();

    /**
     * Records that the user was handed a hyperlink to filename through servletPath now.
     */
    public synchronized void addHyperlink(String username, String servletPath, String filename) {
        // All methods lock the object, because both levels of the map are plain HashMaps shared by
        // the session's requests.
        Map users = (Map) links.get(filename);
        if (users == null) {
            users = new HashMap();
            links.put(filename, users);
        }
        // The key joins user and servlet path with a newline. A repeated call for the same user,
        // path and file replaces the time.
        users.put(username + "\n" + servletPath, Long.valueOf(System.currentTimeMillis()));
    }

    public synchronized boolean isOneOfTheHyperlinks(String filename) {
        // True once any user got a link to the file, whoever asks now.
        return links.containsKey(filename);
    }

    /**
     * The time the hyperlink to filename was handed to the user through servletPath, 0 if never.
     */
    public synchronized long checkAlive(String username, String servletPath, String filename) {
        Map users = (Map) links.get(filename);
        // An unknown file, or an unknown user and path pair, gives 0.
        Long time = users == null ? null : (Long) users.get(username + "\n" + servletPath);
        return time == null ? 0 : time.longValue();
    }
}
