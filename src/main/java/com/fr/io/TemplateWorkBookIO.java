package com.fr.io;

import com.fr.base.Env;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * Reads template workbooks from an environment's reportlets.
 */
public class TemplateWorkBookIO {

    private TemplateWorkBookIO() {
    }

    /**
     * @param env      the environment
     * @param bookPath the template's path under the reportlets folder
     * @return the workbook read from its XML
     */
    public static TemplateWorkBook readTemplateWorkBook(Env env, String bookPath) throws Exception {
        InputStream in = env.readBean(bookPath, "reportlets");
        // A null stream means the template does not exist, so it becomes FileNotFoundException
        // rather than a parse error.
        if (in == null) {
            throw new java.io.FileNotFoundException(bookPath);
        }
        try {
            WorkBook wb = new WorkBook();
            // The stream goes through XMLEncryptUtils.decodeInputStream before parsing. A null
            // reader means the content is not a template.
            XMLableReader reader = XMLableReader.createXMLableReader(XMLEncryptUtils.decodeInputStream(in));
            if (reader == null) {
                throw new java.io.IOException("Not a template: " + bookPath);
            }
            reader.readXMLObject(wb);
            return wb;
        } finally {
            // Closes the stream on every path, including read errors.
            in.close();
        }
    }
}
