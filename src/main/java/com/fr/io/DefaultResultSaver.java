package com.fr.io;

import com.fr.base.FRContext;
import com.fr.main.AbstractFineBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.OutputStream;
import java.util.Map;

/**
 * Saves results as xml files named by their title in the "results" folder of the environment.
 */
public class DefaultResultSaver implements ResultSaver {

    public static final String RESULT_FOLDER = "results";
    public static final String SUFFIX = ".frr";

    private static DefaultResultSaver saver = new DefaultResultSaver();

    public static DefaultResultSaver getInstance() {
        return saver;
    }

    public void saveCommon(ResultWorkBook book, String title, Map parameters) throws Exception {
        // Only the common part is written; the parameters are not written into the file.
        save(book, title, false);
    }

    public void saveAll(ResultWorkBook book, String title, Map parameters) throws Exception {
        save(book, title, true);
    }

    private void save(ResultWorkBook book, String title, boolean all) throws Exception {
        // The file goes to RESULT_FOLDER of the current environment, under the name built by
        // fileName.
        OutputStream out = FRContext.getCurrentEnv().writeBean(fileName(title), RESULT_FOLDER);
        try {
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            writer.startTAG(AbstractFineBook.XML_TAG);
            if (all) {
                book.writeXML(writer);
            } else {
                book.writeCommonXML(writer);
            }
            writer.end();
            writer.flush();
        } finally {
            // The stream is closed even when writing fails.
            out.close();
        }
    }

    /**
     * The title with the characters no file name may hold replaced by '_'.
     */
    static String fileName(String title) {
        // A null or blank title gives "result.frr". For example, " a/b:c " becomes "a_b_c.frr".
        String name = title == null || title.trim().length() == 0 ? "result" : title.trim();
        return name.replaceAll("[\\\\/:*?\"<>|]", "_") + SUFFIX;
    }
}
