package com.fr.web.core.action;

import java.util.HashMap;
import java.util.Map;

/**
 * The users of the remote-design and core commands, by id: each one lives while its heart beats.
 * The users are shared by every ActionContext.
 */
public class ActionContext {

    /**
     * A user that sends no heart beat for this long (30 minutes) is dropped.
     */
    public static final long USER_TIMEOUT = 30 * 60 * 1000L;

    private static final Map USERS = new HashMap();

    private static int nextID = 0;

    public ActionContext() {
    }

    /**
     * Adds a user.
     *
     * @param username the user's name
     * @return the id that later requests name the user by
     */
    public String addUser(String username) {
        synchronized (USERS) {
            String id = String.valueOf(++nextID) + Long.toString(System.currentTimeMillis(), 36);
            USERS.put(id, new User(username));
            return id;
        }
    }

    /**
     * The live user of an id.
     *
     * @param id the id
     * @return the user, or null if none has the id or its heart has not beaten for USER_TIMEOUT
     */
    public User getUser(String id) {
        synchronized (USERS) {
            User user = (User) USERS.get(id);
            if (user != null && System.currentTimeMillis() - user.lastActive > USER_TIMEOUT) {
                USERS.remove(id);
                return null;
            }
            return user;
        }
    }

    /**
     * Same as getUser.
     */
    public User findUser(String id) {
        return getUser(id);
    }

    /**
     * The name of the live user of an id, or null.
     */
    public String getUsername(String id) {
        User user = getUser(id);
        return user == null ? null : user.getUsername();
    }

    /**
     * Drops the user of an id.
     *
     * @return whether there was a live user of the id
     */
    public boolean signOut(String id) {
        boolean live = getUser(id) != null;
        synchronized (USERS) {
            USERS.remove(id);
        }
        return live;
    }

    /**
     * A heart beat: the live user of the id is marked active now.
     *
     * @param id the id
     */
    public void refreshUser(String id) {
        User user = getUser(id);
        if (user != null) {
            user.lastActive = System.currentTimeMillis();
        }
    }

    /**
     * A user: its name and the time of its last heart beat.
     */
    public static class User {
        private final String username;
        private volatile long lastActive = System.currentTimeMillis();

        User(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }

        public long getLastActive() {
            return lastActive;
        }
    }
}
