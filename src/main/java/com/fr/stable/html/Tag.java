package com.fr.stable.html;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element built in memory: a tag name, attributes, css class names, style properties and
 * children (tags or text), written out as HTML. The setters return the tag, so that calls chain:
 * new Tag("div").cls("a").css("width", "10px").sub(child).
 */
public class Tag implements Html {
    /**
     * Elements that have no content and no end tag.
     */
    private static final String[] VOID_TAGS = {"area", "base", "br", "col", "hr", "img", "input", "link", "meta", "param"};

    private String tagName;
    /**
     * Insertion-ordered, so attributes and styles are written in the order first set. Setting one
     * again keeps its place.
     */
    private Map attributes = new LinkedHashMap();
    private List classes = new ArrayList();
    private Map styles = new LinkedHashMap();
    private List subHtmlList = new ArrayList();

    public Tag(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Sets the attribute; a null value removes it.
     */
    public Tag attr(String name, String value) {
        if (name != null) {
            if (value == null) {
                attributes.remove(name);
            } else {
                attributes.put(name, value);
            }
        }
        return this;
    }

    /**
     * Adds a css class name (several may be given, separated by spaces); one already there is
     * not added again.
     */
    public Tag cls(String className) {
        if (className != null) {
            // Split on runs of whitespace after trimming, so "a  b " gives "a" and "b". Empty
            // names are skipped below.
            String[] names = className.trim().split("\\s+");
            for (int i = 0; i < names.length; i++) {
                if (names[i].length() > 0 && !classes.contains(names[i])) {
                    classes.add(names[i]);
                }
            }
        }
        return this;
    }

    /**
     * Sets a style property, e.g. css("width", "10px"); a null value removes it.
     */
    public Tag css(String name, String value) {
        if (name != null) {
            if (value == null) {
                styles.remove(name);
            } else {
                styles.put(name, value);
            }
        }
        return this;
    }

    /**
     * Adds a child at the end; null adds nothing.
     */
    public Tag sub(Html html) {
        if (html != null) {
            subHtmlList.add(html);
        }
        return this;
    }

    /**
     * Adds text as a child at the end; the text is escaped, so it shows as it is. Null adds
     * nothing.
     */
    public Tag sub(String text) {
        if (text != null) {
            // Escaped once here, because TextHtml writes its text unescaped.
            subHtmlList.add(new TextHtml(escape(text)));
        }
        return this;
    }

    /**
     * Returns the style property's value, or null.
     */
    public String getCss(String name) {
        return (String) styles.get(name);
    }

    /**
     * The children, the list itself: changing it changes this tag.
     */
    public List getSubHtmlList() {
        return subHtmlList;
    }

    private boolean isVoid() {
        for (int i = 0; i < VOID_TAGS.length; i++) {
            // Case-insensitive, so "BR" and "br" both count as void.
            if (VOID_TAGS[i].equalsIgnoreCase(tagName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the start tag with the attributes, class and style.
     */
    public void writeBegin(PrintWriter writer) {
        writer.write('<');
        // The tag name is written unescaped, so it must be a plain element name.
        writer.write(tagName);
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            writeAttr(writer, (String) entry.getKey(), (String) entry.getValue());
        }
        // class and style are written after the attributes from attr, in the order the names were
        // added.
        if (!classes.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < classes.size(); i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(classes.get(i));
            }
            writeAttr(writer, "class", sb.toString());
        }
        if (!styles.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (Iterator it = styles.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                // E.g. width 10px and color red give "width:10px;color:red;".
                sb.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
            }
            writeAttr(writer, "style", sb.toString());
        }
        writer.write('>');
    }

    /**
     * Writes the children, in order.
     */
    public void writeAllSubTag(PrintWriter writer) {
        for (int i = 0; i < subHtmlList.size(); i++) {
            ((Html) subHtmlList.get(i)).writeHtml(writer);
        }
    }

    /**
     * Writes the end tag (none for an element such as img that has none).
     */
    public void writeEnd(PrintWriter writer) {
        // Void elements get no end tag at all, e.g. no "</br>".
        if (isVoid()) {
            return;
        }
        writer.write("</");
        writer.write(tagName);
        writer.write('>');
    }

    public void writeHtml(PrintWriter writer) {
        writeBegin(writer);
        writeAllSubTag(writer);
        writeEnd(writer);
    }

    public String toHtml() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        writeHtml(pw);
        // Flushed so everything written has reached the StringWriter before it is read.
        pw.flush();
        return sw.toString();
    }

    public String toString() {
        return toHtml();
    }

    private static void writeAttr(PrintWriter writer, String name, String value) {
        writer.write(' ');
        writer.write(name);
        writer.write("=\"");
        // Values sit inside double quotes, so '"' is escaped as well as '<', '>' and '&'.
        writer.write(escape(value));
        writer.write('"');
    }

    /**
     * Escapes the chars that HTML text or a quoted attribute can't hold as they are.
     */
    private static String escape(String value) {
        // value must not be null. The callers pass only non-null strings, because attr and css
        // drop null values.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                // '&' comes out as "&amp;", so text already holding "&lt;" shows as those four
                // chars, not as '<'. Single quotes are left as they are, since values are always
                // quoted with '"'.
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
