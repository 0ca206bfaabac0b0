package com.fr.report.stable;

import com.fr.base.page.ReportHFProvider;
import com.fr.base.page.ReportPageAttrProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The settings of a report: its page settings, page attributes, and headers and footers by index.
 */
public class ReportAttrSet implements XMLable {
    public static final String XML_TAG = "ReportAttrSet";

    /**
     * Settings start as a fresh ReportSettings; the page attributes stay null until set or read.
     */
    private ReportSettingsProvider reportSettings = new ReportSettings();
    private ReportPageAttrProvider reportPageAttr;
    private Map headerMap = new HashMap();
    private Map footerMap = new HashMap();

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return reportPageAttr;
    }

    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }

    public ReportHFProvider getHeader(int index) {
        // Keyed by the page type read from reportPageType; equal Integers find the same entry.
        return (ReportHFProvider) headerMap.get(new Integer(index));
    }

    public void setHeader(int index, ReportHFProvider header) {
        // Null removes the entry, so the maps never hold null values.
        if (header == null) {
            headerMap.remove(new Integer(index));
        } else {
            headerMap.put(new Integer(index), header);
        }
    }

    public ReportHFProvider getFooter(int index) {
        return (ReportHFProvider) footerMap.get(new Integer(index));
    }

    public void setFooter(int index, ReportHFProvider footer) {
        if (footer == null) {
            footerMap.remove(new Integer(index));
        } else {
            footerMap.put(new Integer(index), footer);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ReportSettings".equals(tagName)) {
                Object o = GeneralXMLTools.readXMLable(reader);
                // Anything read that is not a ReportSettingsProvider is dropped and the current
                // settings kept.
                if (o instanceof ReportSettingsProvider) {
                    reportSettings = (ReportSettingsProvider) o;
                }
            } else if (ReportPageAttrProvider.XML_TAG.equals(tagName)) {
                Object o = GeneralXMLTools.readXMLable(reader);
                if (o instanceof ReportPageAttrProvider) {
                    reportPageAttr = (ReportPageAttrProvider) o;
                }
            } else if ("Header".equals(tagName) || "Footer".equals(tagName)) {
                // A missing reportPageType means index 0; a later header or footer with the same
                // index replaces the earlier one.
                int index = reader.getAttrAsInt("reportPageType", 0);
                Object o = GeneralXMLTools.readXMLable(reader);
                if (o instanceof ReportHFProvider) {
                    if ("Header".equals(tagName)) {
                        setHeader(index, (ReportHFProvider) o);
                    } else {
                        setFooter(index, (ReportHFProvider) o);
                    }
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (reportSettings != null) {
            GeneralXMLTools.writeXMLable(writer, reportSettings, "ReportSettings");
        }
        // The instanceof test also skips a null value.
        if (reportPageAttr instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) reportPageAttr, ReportPageAttrProvider.XML_TAG);
        }
        // HashMap order is not fixed, so the order of these tags may vary; reading is by index, so
        // order does not matter.
        writeHF(writer, headerMap, "Header");
        writeHF(writer, footerMap, "Footer");
        writer.end();
    }

    private static void writeHF(XMLPrintWriter writer, Map map, String tag) {
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() instanceof XMLable) {
                writer.startTAG(tag).attr("reportPageType", ((Integer) e.getKey()).intValue());
                // The concrete class name goes out with each header and footer.
                writer.attr("class", e.getValue().getClass().getName());
                ((XMLable) e.getValue()).writeXML(writer);
                writer.end();
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow at first; the fields below are then replaced so the clone shares neither the
        // settings nor the maps.
        ReportAttrSet c = (ReportAttrSet) super.clone();
        if (reportSettings != null) {
            c.reportSettings = (ReportSettingsProvider) reportSettings.clone();
        }
        if (reportPageAttr != null) {
            c.reportPageAttr = (ReportPageAttrProvider) reportPageAttr.clone();
        }
        c.headerMap = cloneHF(headerMap);
        c.footerMap = cloneHF(footerMap);
        return c;
    }

    /**
     * Values that are not XMLable are shared by both copies; the Integer keys are immutable.
     */
    private static Map cloneHF(Map map) throws CloneNotSupportedException {
        Map copy = new HashMap();
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object v = e.getValue();
            if (v instanceof XMLable) {
                v = ((XMLable) v).clone();
            }
            copy.put(e.getKey(), v);
        }
        return copy;
    }

    public boolean equals(Object obj) {
        return obj instanceof ReportAttrSet
                && ComparatorUtils.equals(reportSettings, ((ReportAttrSet) obj).reportSettings)
                && ComparatorUtils.equals(reportPageAttr, ((ReportAttrSet) obj).reportPageAttr)
                && ComparatorUtils.equals(headerMap, ((ReportAttrSet) obj).headerMap)
                && ComparatorUtils.equals(footerMap, ((ReportAttrSet) obj).footerMap);
    }

    public int hashCode() {
        // Uses only the map sizes, so equal sets always hash alike.
        return headerMap.size() + footerMap.size();
    }
}
