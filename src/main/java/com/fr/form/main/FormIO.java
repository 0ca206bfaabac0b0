package com.fr.form.main;

import com.fr.base.Env;
import com.fr.base.FolderEnv;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads forms from the reportlets folder of an Env.
 */
public class FormIO {

    private FormIO() {
    }

    /**
     * The form at the path, relative to the reportlets folder.
     * @param env  the Env
     * @param path the form's path, e.g. "doc/a.frm"
     * @return the form
     * @throws Exception when there is no such form or it can't be read
     */
    public static Form readForm(Env env, String path) throws Exception {
        InputStream in = env.readBean(path, FolderEnv.REPORTLETS);
        // A missing form is reported as FileNotFoundException with the path.
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        try {
            Form form = new Form();
            form.readStream(in);
            return form;
        } finally {
            in.close();
        }
    }
}
