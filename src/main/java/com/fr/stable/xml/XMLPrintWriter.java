package com.fr.stable.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a well-formed XML document, one element at a time: startTAG opens an element, attr
 * adds attributes to it, textNode adds text and end closes it. Attribute values and text are
 * escaped, so {@link XMLableReader} reads back exactly what was written.
 */
public class XMLPrintWriter {

    private final Writer out;
    /** Names of the open elements, innermost last. */
    private final List tags = new ArrayList();
    /** For each open element: whether it holds text (then children stay on its line). */
    private final List mixed = new ArrayList();
    /** Whether the innermost start tag still waits for its closing '>'. */
    private boolean tagOpen = false;
    private boolean closed = false;
    /** The attributes that the document's root element gets when it is opened (see rootAttr). */
    private String rootAttrs = "";

    private XMLPrintWriter(Writer out) {
        this.out = out;
        write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    /**
     * Creates a writer of a UTF-8 XML document over the stream, starting with the XML
     * declaration.
     *
     * @param out the stream
     * @return the writer
     */
    public static XMLPrintWriter create(OutputStream out) {
        return new XMLPrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
    }

    /**
     * Opens an element inside the current one.
     *
     * @param tag the element's name
     * @return this writer
     */
    public XMLPrintWriter startTAG(String tag) {
        if (tag == null || tag.length() == 0) {
            throw new IllegalArgumentException("Empty XML tag name");
        }
        closeStartTag();
        boolean inText = !mixed.isEmpty() && Boolean.TRUE.equals(mixed.get(mixed.size() - 1));
        if (!inText) {
            newLine(tags.size());
        }
        write("<" + tag + (tags.isEmpty() ? rootAttrs : ""));
        tags.add(tag);
        mixed.add(Boolean.FALSE);
        tagOpen = true;
        return this;
    }

    /**
     * Adds an attribute to the element just opened; a null value writes nothing.
     *
     * @param name  the attribute's name
     * @param value its value
     * @return this writer
     */
    public XMLPrintWriter attr(String name, String value) {
        if (value == null) {
            return this;
        }
        if (!tagOpen) {
            throw new IllegalStateException("Attribute " + name + " written outside a start tag");
        }
        write(" " + name + "=\"" + escape(value, true) + "\"");
        return this;
    }

    /**
     * Gives the document's root element an attribute, written when that element is opened.
     *
     * @param name  the attribute's name
     * @param value its value
     * @return this writer
     */
    public XMLPrintWriter rootAttr(String name, String value) {
        rootAttrs += " " + name + "=\"" + escape(value, true) + "\"";
        return this;
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * Adds text to the current element; a null text writes nothing.
     *
     * @param text the text
     * @return this writer
     */
    public XMLPrintWriter textNode(String text) {
        if (text == null) {
            return this;
        }
        if (tags.isEmpty()) {
            throw new IllegalStateException("Text written outside any element");
        }
        closeStartTag();
        write(escape(text, false));
        mixed.set(mixed.size() - 1, Boolean.TRUE);
        return this;
    }

    /**
     * Closes the current element.
     *
     * @return this writer
     */
    public XMLPrintWriter end() {
        if (tags.isEmpty()) {
            throw new IllegalStateException("No XML element left to end");
        }
        String tag = (String) tags.remove(tags.size() - 1);
        boolean inText = Boolean.TRUE.equals(mixed.remove(mixed.size() - 1));
        if (tagOpen) {
            write("/>");
            tagOpen = false;
        } else {
            if (!inText) {
                newLine(tags.size());
            }
            write("</" + tag + ">");
        }
        return this;
    }

    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Closes the elements still open, then the underlying stream.
     */
    public void close() {
        if (closed) {
            return;
        }
        while (!tags.isEmpty()) {
            end();
        }
        closed = true;
        try {
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private void closeStartTag() {
        if (tagOpen) {
            write(">");
            tagOpen = false;
        }
    }

    private void newLine(int depth) {
        StringBuffer sb = new StringBuffer("\n");
        for (int i = 0; i < depth; i++) {
            sb.append(' ');
        }
        write(sb.toString());
    }

    private void write(String s) {
        if (closed) {
            throw new IllegalStateException("XMLPrintWriter is closed");
        }
        try {
            out.write(s);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Escapes the markup characters; in attributes also quotes and the white space that parsers
     * would normalise. Characters that XML 1.0 cannot hold are dropped.
     */
    private static String escape(String s, boolean inAttr) {
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0, len = s.length(); i < len; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append(inAttr ? "&quot;" : "\"");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                case '\n':
                    sb.append(inAttr ? "&#10;" : "\n");
                    break;
                case '\t':
                    sb.append(inAttr ? "&#9;" : "\t");
                    break;
                default:
                    if (Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(s.charAt(i + 1))) {
                        sb.append(c).append(s.charAt(++i));
                    } else if (c >= 0x20 && !Character.isSurrogate(c) && c != 0xFFFE && c != 0xFFFF) {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
