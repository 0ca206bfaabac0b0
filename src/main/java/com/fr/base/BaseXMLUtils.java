package com.fr.base;

import com.fr.stable.ColumnRow;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes values as an O element and reads them back: plain values here, the others through the
 * tokenizer and writer finder that the modules set.
 */
public class BaseXMLUtils {
    /** Reads the values of the types it knows; set by the started module. */
    public static ObjectTokenizer Object_Tokenizer = new BaseObjectTokenizer();
    /** Finds how to write the values of the types it knows; set by the started module. */
    public static ObjectXMLWriterFinder Object_XML_Writer_Finder = new BaseObjectXMLWriterFinder();

    private static final String TYPE = "t";

    private BaseXMLUtils() {
    }

    /**
     * Writes the value as an O element: its type in "t" (none for a string) and its content.
     */
    public static void writeObject(XMLPrintWriter writer, Object value) {
        writer.startTAG("O");
        if (value instanceof String) {
            // A string gets no "t"; readObject takes a missing "t" as a string.
            writer.textNode((String) value);
        } else if (value instanceof Integer) {
            writer.attr(TYPE, "I").textNode(value.toString());
        } else if (value instanceof Long) {
            writer.attr(TYPE, "L").textNode(value.toString());
        } else if (value instanceof Double || value instanceof Float) {
            // A Float is written as "D" and read back as a Double.
            writer.attr(TYPE, "D").textNode(value.toString());
        } else if (value instanceof BigDecimal) {
            writer.attr(TYPE, "BigDecimal").textNode(value.toString());
        } else if (value instanceof Boolean) {
            writer.attr(TYPE, "B").textNode(value.toString());
        } else if (value instanceof Date) {
            // Milliseconds since the epoch; a Date subclass comes back as a plain java.util.Date.
            writer.attr(TYPE, "Date").textNode(String.valueOf(((Date) value).getTime()));
        } else if (value != null) {
            XMLWriter xw = Object_XML_Writer_Finder == null ? null : Object_XML_Writer_Finder.findXMLWriter(value);
            // The base finder runs again only when the installed finder is another one, so base
            // types are written under any module without running the same finder twice.
            if (xw == null && !(Object_XML_Writer_Finder instanceof BaseObjectXMLWriterFinder)) {
                xw = new BaseObjectXMLWriterFinder().findXMLWriter(value);
            }
            if (xw != null) {
                xw.writeXML(writer);
            } else if (value instanceof XMLable) {
                // readObject makes this class by name through its no-arg constructor, so such a
                // class needs a public one.
                writer.attr(TYPE, "XMLable").attr("class", value.getClass().getName());
                ((XMLable) value).writeXML(writer);
            } else {
                // Written without "t", so the value is read back as its string.
                writer.textNode(value.toString());
            }
        }
        writer.end();
    }

    public static Object readObject(XMLableReader reader) {
        return readObject(reader, false);
    }

    /**
     * Reads the O element the reader stands on. With keepBlank a blank string stays as it is,
     * otherwise it is read as an empty string.
     */
    public static Object readObject(XMLableReader reader, boolean keepBlank) {
        String type = reader.getAttrAsString(TYPE, null);
        if (type == null) {
            String text = reader.getElementValue();
            if (text == null) {
                return "";
            }
            // Unless keepBlank, text of blanks only becomes "".
            return keepBlank || text.trim().length() > 0 ? text : "";
        }
        if ("XMLable".equals(type)) {
            String cls = reader.getAttrAsString("class", null);
            try {
                XMLable x = (XMLable) Class.forName(cls).newInstance();
                reader.readXMLObject(x);
                return x;
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        String text = reader.getElementValue();
        try {
            if ("I".equals(type)) {
                // Empty or bad text ends in the RuntimeException catch and gives null.
                return Integer.valueOf(text.trim());
            } else if ("L".equals(type)) {
                return Long.valueOf(text.trim());
            } else if ("D".equals(type)) {
                return Double.valueOf(text.trim());
            } else if ("BigDecimal".equals(type)) {
                return new BigDecimal(text.trim());
            } else if ("B".equals(type)) {
                return Boolean.valueOf(text.trim());
            } else if ("Date".equals(type)) {
                return new Date(Long.parseLong(text.trim()));
            }
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
        // A type none of the branches above knows, or one the tokenizers do not know, reads as
        // null.
        Object o = Object_Tokenizer == null ? null : Object_Tokenizer.tokenize(reader, type);
        if (o == null && !(Object_Tokenizer instanceof BaseObjectTokenizer)) {
            o = new BaseObjectTokenizer().tokenize(reader, type);
        }
        return o;
    }

    public static Parameter readParameter(XMLableReader reader) {
        Parameter p = new Parameter();
        reader.readXMLObject(p);
        return p;
    }

    /**
     * Reads the Parameter children of the element the reader stands on.
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        final List list = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only direct Parameter children are read; any other child is skipped.
                if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                    list.add(readParameter(reader));
                }
            }
        });
        return (Parameter[]) list.toArray(new Parameter[list.size()]);
    }

    public static void writeParameter(XMLPrintWriter writer, Parameter parameter) {
        if (parameter == null) {
            return;
        }
        writer.startTAG("Parameter");
        parameter.writeXML(writer);
        writer.end();
    }

    /**
     * Writes the parameters inside a Parameters element.
     */
    public static void writeParameters(XMLPrintWriter writer, Parameter[] parameters) {
        // An empty array writes no Parameters element at all.
        if (parameters == null || parameters.length == 0) {
            return;
        }
        writer.startTAG("Parameters");
        for (int i = 0; i < parameters.length; i++) {
            writeParameter(writer, parameters[i]);
        }
        writer.end();
    }

    /**
     * Reads the DMLConfig whose class the current tag names; null when it names none.
     */
    public static com.fr.write.config.DMLConfig readDMLConfig(XMLableReader reader) {
        XMLable xmlable = com.fr.general.xml.GeneralXMLTools.readXMLable(reader);
        return xmlable instanceof com.fr.write.config.DMLConfig ? (com.fr.write.config.DMLConfig) xmlable : null;
    }

    /**
     * Reads the SubmitJob whose class the current tag names; null when it names none.
     */
    public static com.fr.data.SubmitJob readSubmitJob(XMLableReader reader) {
        XMLable xmlable = com.fr.general.xml.GeneralXMLTools.readXMLable(reader);
        return xmlable instanceof com.fr.data.SubmitJob ? (com.fr.data.SubmitJob) xmlable : null;
    }

    /**
     * Writes the job as a SubmitJob element naming its class.
     */
    public static void writeSubmitJob(XMLPrintWriter writer, com.fr.data.SubmitJob job) {
        com.fr.general.xml.GeneralXMLTools.writeXMLable(writer, job, com.fr.data.SubmitJob.XML_TAG);
    }

    public static void writeColumnRow(XMLPrintWriter writer, ColumnRow cr) {
        writer.startTAG("ColumnRow").attr("column", cr.getColumn()).attr("row", cr.getRow()).end();
    }

    /**
     * Writes the object as a whole XML file to the stream and closes it.
     */
    public static void writeXMLFile(OutputStream out, XMLWriter xml) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        xml.writeXML(writer);
        writer.flush();
        writer.close();
    }
}
