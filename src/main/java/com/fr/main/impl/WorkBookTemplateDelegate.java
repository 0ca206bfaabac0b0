package com.fr.main.impl;

import com.fr.web.cache.ReportEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The workbook a reportlet request works on: a private copy of the cached template of a report
 * entry, so executing or changing it never touches the template that other requests share.
 */
public class WorkBookTemplateDelegate extends WorkBook {

    /**
     * @param entry           the cached template
     * @param useClusterCache whether the request asked for the shared cache (__cache__ or
     *                        __cluster_rd_share); this server keeps one cache, so both read it
     */
    public WorkBookTemplateDelegate(ReportEntry entry, boolean useClusterCache) {
        try {
            // The template is written out and read back into this book, so the copy shares no
            // objects with the cached workbook.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entry.getWorkBook().export(out);
            readStream(new ByteArrayInputStream(out.toByteArray()));
        } catch (Exception e) {
            // A failure to export or read is rethrown unchecked, with the book path and the cause
            // kept.
            throw new IllegalStateException("Template " + entry.getBookPath() + " can't be read: " + e.getMessage(), e);
        }
    }
}
