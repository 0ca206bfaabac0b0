package com.fr.schedule.output;

import com.fr.stable.xml.XMLable;

import java.io.File;
import java.io.Serializable;

/**
 * An output action kept in its own table, with the picking of a run's files by format.
 */
public abstract class AbstractOutputFileAction implements OutputFileAction, XMLable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * All the files of the run.
     */
    public File[] getFilesToDealWith(File[] files) {
        // Null becomes an empty array, so subclasses can loop over the result without a check.
        return files == null ? new File[0] : files;
    }

    protected File getCprFromOutputFile(File[] files) {
        return getFileBySuffix(files, new String[]{".cpr"});
    }

    protected File getPdfFromOutputFile(File[] files) {
        return getFileBySuffix(files, new String[]{".pdf"});
    }

    protected File getWordFromOutputFile(File[] files) {
        // The first matching file wins in the order of files, not of suffixes.
        return getFileBySuffix(files, new String[]{".doc", ".docx"});
    }

    protected File getExcelFromOutputFile(File[] files) {
        return getFileBySuffix(files, new String[]{".xls", ".xlsx"});
    }

    /**
     * The first of the files whose name ends with one of the suffixes (case ignored), or null.
     */
    private static File getFileBySuffix(File[] files, String[] suffixes) {
        for (int i = 0; files != null && i < files.length; i++) {
            // Names are lowercased, so suffixes must be given in lower case; REPORT.PDF matches
            // ".pdf". A null entry is skipped rather than failing.
            String name = files[i] == null ? "" : files[i].getName().toLowerCase();
            for (int j = 0; j < suffixes.length; j++) {
                if (name.endsWith(suffixes[j])) {
                    return files[i];
                }
            }
        }
        return null;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
