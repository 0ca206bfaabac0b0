package com.fr.file.filetree;

/**
 * A file or folder of the environment, known by its path relative to the environment's folder.
 */
public class FileNode {
    private String envPath;
    private boolean isDir;
    private String lock;
    private String userID;

    /**
     * @param envPath the path relative to the environment's folder, parts joined by "/"
     * @param isDir   whether it is a folder
     */
    public FileNode(String envPath, boolean isDir) {
        this.envPath = envPath;
        this.isDir = isDir;
    }

    /**
     * The path relative to the environment's folder, e.g. "reportlets/a/b.cpt".
     */
    public String getEnvPath() {
        return envPath;
    }

    public boolean isDirectory() {
        return isDir;
    }

    /**
     * The last part of the path.
     */
    public String getName() {
        if (envPath == null) {
            return null;
        }
        String path = envPath;
        // Trailing slashes are dropped but a lone "/" is kept: "reportlets/a/" gives "a", "/"
        // gives "", and a path without "/" gives itself.
        while (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The id of the user that holds the file's lock, or null.
     */
    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    /**
     * The id of the user the node was listed for.
     */
    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * Equal by path and folder flag only; lock and user id are ignored.
     */
    public boolean equals(Object o) {
        return o instanceof FileNode && ((FileNode) o).isDir == isDir
                && (envPath == null ? ((FileNode) o).envPath == null : envPath.equals(((FileNode) o).envPath));
    }

    public int hashCode() {
        // Uses the path alone, which agrees with equals: nodes that differ only in the folder flag
        // share a hash.
        return envPath == null ? 0 : envPath.hashCode();
    }

    public String toString() {
        return envPath;
    }
}
