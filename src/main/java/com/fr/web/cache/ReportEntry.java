package com.fr.web.cache;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.StableUtils;

import java.io.File;

/**
 * One cached template: the template read from a reportlet path, read again when its file changes.
 */
public class ReportEntry {

    private final String bookPath;
    private TemplateWorkBook workBook;
    private long lastModified = -1;

    public ReportEntry(String bookPath) {
        this.bookPath = bookPath;
    }

    /**
     * The template path, relative to the reportlets folder.
     */
    public String getBookPath() {
        return bookPath;
    }

    /**
     * The template of the path, read on first use and again whenever its file has changed since.
     *
     * @throws Exception if the template can't be read
     */
    public synchronized TemplateWorkBook getWorkBook() throws Exception {
        // Synchronized, so concurrent callers read a changed file only once.
        long modified = fileModified();
        // Any difference triggers a reread, so a file replaced by an older one is read again too.
        if (workBook == null || modified != lastModified) {
            Env env = FRContext.getCurrentEnv();
            // If reading throws, the old template and time stay, so the next call tries again.
            workBook = TemplateWorkBookIO.readTemplateWorkBook(env, bookPath);
            lastModified = modified;
        }
        return workBook;
    }

    private long fileModified() {
        Env env = FRContext.getCurrentEnv();
        if (env == null || env.getPath() == null) {
            // With no Env path, every time is 0, so the template is read only once.
            return 0;
        }
        File file = new File(StableUtils.pathJoin(new String[]{env.getPath(), "reportlets", bookPath}));
        return file.lastModified();
    }
}
