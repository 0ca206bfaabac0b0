package com.fr.xml;

import com.fr.base.Base64;
import com.fr.base.BaseObjectTokenizer;
import com.fr.base.BaseObjectXMLWriterFinder;
import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * XML reading and writing of the report module's objects.
 */
public class ReportXMLUtils {
    /**
     * The type name of an image value: its PNG bytes in Base64.
     */
    public static final String IMAGE = "Image";

    /**
     * The class has only static members.
     */
    private ReportXMLUtils() {
    }

    /**
     * Reads the PolyBlockAttr element the reader stands on.
     */
    public static PolyBlockAttr readXMLPolyBlockAttr(XMLableReader reader) {
        PolyBlockAttr attr = new PolyBlockAttr();
        reader.readXMLObject(attr);
        return attr;
    }

    /**
     * Writes the block attribute; null writes nothing.
     */
    public static void writeXMLPloyBlockAttr(XMLPrintWriter writer, PolyBlockAttr attr) {
        if (attr != null) {
            attr.writeXML(writer);
        }
    }

    /**
     * Reads the report module's values (images) and the base ones.
     */
    public static class ReportObjectTokenizer extends BaseObjectTokenizer {
        public Object tokenize(XMLableReader reader, String type) {
            if (IMAGE.equals(type)) {
                String text = reader.getElementValue();
                // An element without text reads as null rather than as an image.
                if (text == null) {
                    return null;
                }
                // Trimmed so that whitespace around the text does not reach the decoder.
                return BaseUtils.readImage(new ByteArrayInputStream(Base64.decode(text.trim())));
            }
            return super.tokenize(reader, type);
        }
    }

    /**
     * Writes the report module's values (images) and the base ones.
     */
    public static class ReportObjectXMLWriterFinder extends BaseObjectXMLWriterFinder {
        public XMLWriter findXMLWriter(final Object value) {
            if (value instanceof Image) {
                return new XMLWriter() {
                    public void writeXML(XMLPrintWriter writer) {
                        // The type attribute is set to IMAGE so that ReportObjectTokenizer reads
                        // the value back as an image.
                        writer.attr(TYPE_ATTR, IMAGE);
                        try {
                            writer.textNode(Base64.encode((Image) value, "png"));
                        } catch (IOException e) {
                            // A failed encoding is only logged, and the element is left without a
                            // text node.
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                    }
                };
            }
            return super.findXMLWriter(value);
        }
    }
}
