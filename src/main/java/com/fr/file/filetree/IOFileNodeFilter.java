package com.fr.file.filetree;

/**
 * Chooses the files whose names end with one of some extensions (case ignored).
 */
public class IOFileNodeFilter implements FileNodeFilter {
    private String[] extensions;

    /**
     * @param extensions the extensions with their dot, e.g. ".cpt"
     */
    public IOFileNodeFilter(String[] extensions) {
        // A null array means no extensions, so nothing is accepted.
        this.extensions = extensions == null ? new String[0] : extensions;
    }

    public boolean accept(FileNode node) {
        // Folders are never accepted, whatever their names.
        if (node == null || node.isDirectory() || node.getName() == null) {
            return false;
        }
        String name = node.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            // A plain suffix match: an extension given without its dot, such as "cpt", also
            // matches "acpt".
            if (name.endsWith(extensions[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
