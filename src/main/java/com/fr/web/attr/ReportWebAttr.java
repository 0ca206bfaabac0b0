package com.fr.web.attr;

import com.fr.report.web.Printer;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The web settings of a template (or, as a global attribute, of the server): the page title, the
 * server printers and the settings of the page, view and write panels.
 */
public class ReportWebAttr implements XMLable {

    /**
     * The element name that writeXML wraps everything in.
     */
    public static final String XML_TAG = "ReportWebAttr";

    private String title;
    private Printer printer;
    private WebPage webPage;
    private WebView webView;
    private WebWrite webWrite;

    public ReportWebAttr() {
    }

    /**
     * The page title, may hold ${...} parameters; null or blank means none is set.
     */
    public String getTitle() {
        return title;
    }

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public WebPage getWebPage() {
        return webPage;
    }

    public WebView getWebView() {
        return webView;
    }

    public WebWrite getWebWrite() {
        return webWrite;
    }

    /**
     * Reads the title (attribute or child Title), the server printers (Printer/Name children) and
     * the write panel's settings (WebWrite).
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute keeps the current title.
            title = reader.getAttrAsString("title", title);
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Title".equals(tag)) {
                // A Title child replaces a title read from the attribute, so the one read last
                // wins.
                title = reader.getElementValue();
            } else if ("Printer".equals(tag)) {
                // Final so the anonymous reader below can add to it.
                final List names = new ArrayList();
                reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
                    public void readXML(XMLableReader r) {
                        // Name children without text are skipped.
                        if (r.isChildNode() && "Name".equals(r.getTagName()) && r.getElementValue() != null) {
                            names.add(r.getElementValue());
                        }
                    }
                });
                // Each Printer element replaces the printer. An empty one gives an empty list of
                // names, not a null printer.
                printer = new Printer();
                printer.setPrinters((String[]) names.toArray(new String[names.size()]));
            } else if ("WebWrite".equals(tag)) {
                webWrite = new WebWrite();
                // Missing attributes default to sheetAtTop false and unloadCheck true.
                webWrite.setSheetAtTop(reader.getAttrAsBoolean("sheetAtTop", false));
                webWrite.setUnloadCheck(reader.getAttrAsBoolean("unloadCheck", true));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A blank title is not written, so it reads back as null.
        if (StringUtils.isNotBlank(title)) {
            writer.startTAG("Title").textNode(title).end();
        }
        String[] names = printer == null ? null : printer.getPrinters();
        // An empty array still writes an empty Printer element, which reads back as an empty list.
        if (names != null) {
            writer.startTAG("Printer");
            for (int i = 0; i < names.length; i++) {
                writer.startTAG("Name").textNode(names[i]).end();
            }
            writer.end();
        }
        if (webWrite != null) {
            writer.startTAG("WebWrite").attr("sheetAtTop", webWrite.isSheetAtTop()).attr("unloadCheck", webWrite.isUnloadCheck()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields by reference, so the clone shares its printer and panel
        // objects with this one.
        return super.clone();
    }
}
