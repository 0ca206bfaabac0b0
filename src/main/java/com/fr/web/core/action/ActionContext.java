package com.fr.web.core.action;

import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.FreeAuthentication;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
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

    /**
     * USERS is static, so it is shared by every instance. Locking USERS also guards nextID.
     */
    private static final Map USERS = new HashMap();

    private static int nextID = 0;

    private static final SecureRandom RANDOM = new SecureRandom();

    // path of a locked file -> id of the user holding it
    private static final Map LOCKS = new HashMap();

    // the user last looked up by id on this thread: the user of the request being handled
    private static final ThreadLocal CURRENT = new ThreadLocal();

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
            // The counter prefix keeps every id distinct. Masking with Long.MAX_VALUE clears the
            // sign bit, so the base-36 parts never contain '-'. Counter 7 gives "7" followed by
            // two random parts of up to 13 characters each.
            String id = String.valueOf(++nextID) + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36)
                    + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
            USERS.put(id, new User(username));
            return id;
        }
    }

    /**
     * Adds a signed-in user with the authentication (and so the roles) it signed in with.
     *
     * @return the id that later requests name the user by
     */
    public String addUser(String username, Authentication authentication) {
        String id = addUser(username);
        synchronized (USERS) {
            ((User) USERS.get(id)).authentication = authentication;
        }
        return id;
    }

    /**
     * The live user of an id.
     *
     * @param id the id
     * @return the user, or null if none has the id or its heart has not beaten for USER_TIMEOUT
     */
    public User getUser(String id) {
        User user = live(id);
        // This is set even to null, so a failed lookup clears the thread's previous user and
        // getUser() then answers anonymously.
        CURRENT.set(user);
        return user;
    }

    private User live(String id) {
        synchronized (USERS) {
            User user = (User) USERS.get(id);
            // Expiry is lazy: a user is dropped only when looked up after USER_TIMEOUT.
            if (user != null && System.currentTimeMillis() - user.lastActive > USER_TIMEOUT) {
                USERS.remove(id);
                return null;
            }
            return user;
        }
    }

    /**
     * The authentication of the user of the request being handled (the one last looked up by id
     * on this thread); an anonymous one, with no roles, when there is none.
     */
    public Authentication getUser() {
        User user = (User) CURRENT.get();
        return user == null || user.authentication == null ? new FreeAuthentication() : user.authentication;
    }

    /**
     * Same as getUser().
     */
    public Authentication getCurrentUser() {
        return getUser();
    }

    /**
     * Same as getUser().
     */
    public Authentication getAuthentication() {
        return getUser();
    }

    /**
     * The id of the live user that holds the lock of a file, or null.
     */
    public String getLock(String path) {
        synchronized (LOCKS) {
            String holder = (String) LOCKS.get(path);
            // A lock whose holder has expired is dropped when it is read. Lock order is LOCKS,
            // then USERS through live. No path takes USERS and then LOCKS: signOut releases USERS
            // first.
            if (holder != null && live(holder) == null) {
                LOCKS.remove(path);
                return null;
            }
            return holder;
        }
    }

    /**
     * Locks a file for a live user.
     *
     * @return whether the user holds the lock now (false when another user holds it)
     */
    public boolean lock(String path, String id) {
        synchronized (LOCKS) {
            String holder = getLock(path);
            // The holder locking again gets true. A dead id never gets the lock.
            if (live(id) == null || (holder != null && !holder.equals(id))) {
                return false;
            }
            LOCKS.put(path, id);
            return true;
        }
    }

    /**
     * Releases the lock of a file that the user holds.
     *
     * @return whether the user held it
     */
    public boolean releaseLock(String path, String id) {
        synchronized (LOCKS) {
            // Only the live holder can release. A lock of an expired holder was already dropped by
            // getLock.
            if (id == null || !id.equals(getLock(path))) {
                return false;
            }
            LOCKS.remove(path);
            return true;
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
        // Liveness is read before the removal, so the result says whether the id was live.
        boolean live = live(id) != null;
        synchronized (USERS) {
            USERS.remove(id);
        }
        synchronized (LOCKS) {
            // Every lock the id holds goes with it.
            for (Iterator it = LOCKS.values().iterator(); it.hasNext(); ) {
                if (it.next().equals(id)) {
                    it.remove();
                }
            }
        }
        return live;
    }

    /**
     * A heart beat: the live user of the id is marked active now.
     *
     * @param id the id
     */
    public void refreshUser(String id) {
        User user = live(id);
        if (user != null) {
            // A user that has already timed out is not revived; live has removed it.
            user.lastActive = System.currentTimeMillis();
        }
    }

    /**
     * A user: its name and the time of its last heart beat.
     */
    public static class User {
        private final String username;
        /**
         * volatile because refreshUser writes it without holding USERS.
         */
        private volatile long lastActive = System.currentTimeMillis();
        private Authentication authentication;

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
