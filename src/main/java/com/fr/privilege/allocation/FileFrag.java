package com.fr.privilege.allocation;

import java.io.Serializable;

/**
 * A path under reportlets ("/a.cpt", or "/dir/" for a folder and all it holds) that an
 * allocation names.
 */
public class FileFrag implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String path;
    private boolean disallow;

    /**
     * @param path     the path, starting with "/"
     * @param disallow whether the path is named to be kept out rather than let in
     */
    public FileFrag(String path, boolean disallow) {
        this.path = path;
        this.disallow = disallow;
    }

    public String getPath() {
        return path;
    }

    public boolean isDisallow() {
        return disallow;
    }

    /**
     * A shallow copy is enough because path is an immutable String and disallow a boolean.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
