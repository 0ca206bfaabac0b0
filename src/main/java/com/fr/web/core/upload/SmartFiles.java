package com.fr.web.core.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of a multipart/form-data request, in the order they came.
 */
public class SmartFiles {

    private List files = new ArrayList();

    void addFile(SmartFile file) {
        files.add(file);
    }

    public int getSize() {
        return files.size();
    }

    public SmartFile getFile(int index) {
        if (index < 0 || index >= files.size()) {
            throw new ArrayIndexOutOfBoundsException("File index out of range: " + index);
        }
        return (SmartFile) files.get(index);
    }
}
