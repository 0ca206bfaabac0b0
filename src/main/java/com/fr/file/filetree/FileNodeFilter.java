package com.fr.file.filetree;

/**
 * Chooses file nodes.
 */
public interface FileNodeFilter {

    /**
     * Whether the node is chosen.
     */
    public boolean accept(FileNode node);
}
