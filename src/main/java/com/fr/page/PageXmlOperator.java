package com.fr.page;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.base.page.BaseSinglePagePrintable;
import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PageXmlProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportHFProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.page.stable.PaperSetting;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes report pages as XML for the print applet, and reads them back as pages that can be
 * printed without the report: the paper, optionally the report settings, the header and footer,
 * and each cell's box, style and shown text.
 */
public class PageXmlOperator implements PageXmlProvider {

    private static final String SETTINGS_TAG = "ReportSettings";
    private static final String PAGES_TAG = "SinglePages";
    private static final String HEADER_TAG = "Header";
    private static final String FOOTER_TAG = "Footer";

    public PageXmlOperator() {
    }

    /**
     * @param withSettings whether to write the report settings too (the applet asks for them
     *                     only once)
     */
    public void xmlizable(ReportPageProvider reportPage, OutputStream out, boolean withSettings) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        int[] xy = reportPage.getXY();
        // The reader takes x, y, current and total from these attributes, falling back to 0, 0, 1
        // and 1.
        writer.startTAG(ReportPageProvider.XML_TAG).attr("x", xy[0]).attr("y", xy[1])
                .attr("current", reportPage.getCurrentPageNumber()).attr("total", reportPage.getTotalPages());
        reportPage.getPaperSetting().writeXML(writer);
        // Without the settings, the page read back takes its paper from the PaperSetting written
        // here.
        if (withSettings && reportPage.getReportSettings() != null) {
            GeneralXMLTools.writeXMLable(writer, reportPage.getReportSettings(), SETTINGS_TAG);
        }
        // A header or footer that is not XMLable is not written and is missing from the page read
        // back.
        if (reportPage.getHeader() instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) reportPage.getHeader(), HEADER_TAG);
        }
        if (reportPage.getFooter() instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) reportPage.getFooter(), FOOTER_TAG);
        }
        ClippedPageProvider[] pages = reportPage.getPages();
        for (int i = 0; i < pages.length; i++) {
            // Each clipped page writes its own cells; the reader keeps only their "C" children, as
            // boxes.
            pages[i].writeXML(writer);
        }
        writer.end();
        writer.flush();
    }

    /**
     * @param xml the XML of one page, as xmlizable writes it
     * @return the page, a ReportPage.XMLReportPage
     */
    public ReportPageProvider deXmlizable(String xml) {
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(xml));
        final ReportPage.XMLReportPage page = new ReportPage.XMLReportPage();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // The root's attribute pass sets place and page numbers; the tags are read on
                // later calls.
                if (reader.isAttr()) {
                    page.setPageXY(reader.getAttrAsInt("x", 0), reader.getAttrAsInt("y", 0));
                    page.setPageNumbers(reader.getAttrAsInt("current", 1), reader.getAttrAsInt("total", 1));
                    return;
                }
                String tag = reader.getTagName();
                if (PaperSetting.XML_TAG.equals(tag)) {
                    PaperSetting ps = new PaperSetting();
                    reader.readXMLObject(ps);
                    page.setPaperSetting(ps);
                } else if (SETTINGS_TAG.equals(tag)) {
                    XMLable rs = GeneralXMLTools.readXMLable(reader);
                    // A settings object of another type is dropped.
                    if (rs instanceof ReportSettingsProvider) {
                        page.setReportSettings((ReportSettingsProvider) rs);
                    }
                } else if (HEADER_TAG.equals(tag) || FOOTER_TAG.equals(tag)) {
                    XMLable hf = GeneralXMLTools.readXMLable(reader);
                    if (hf instanceof ReportHFProvider) {
                        // Header and footer are read alike; the side not being read keeps its
                        // current value, as setHeaderFooter sets both.
                        page.setHeaderFooter(HEADER_TAG.equals(tag) ? (ReportHFProvider) hf : page.getHeader(),
                                FOOTER_TAG.equals(tag) ? (ReportHFProvider) hf : page.getFooter());
                    }
                } else if (ClippedPageProvider.XML_TAG_EC.equals(tag)) {
                    reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader reader) {
                            // Children with any other tag are ignored.
                            if (reader.isChildNode() && "C".equals(reader.getTagName())) {
                                readBox(reader, page);
                            }
                        }
                    });
                }
            }
        });
        return page;
    }

    private static void readBox(XMLableReader reader, ReportPage.XMLReportPage page) {
        // Position and size are in FU and default to 0 when absent.
        final long x = reader.getAttrAsLong("x", 0), y = reader.getAttrAsLong("y", 0);
        final long w = reader.getAttrAsLong("w", 0), h = reader.getAttrAsLong("h", 0);
        // The array carries the style and value out of the anonymous reader, which cannot assign
        // the method's locals.
        final Object[] sv = new Object[2];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (!reader.isChildNode()) {
                    return;
                }
                if ("Style".equals(reader.getTagName())) {
                    sv[0] = Style.readStyle(reader);
                } else if ("O".equals(reader.getTagName())) {
                    sv[1] = BaseXMLUtils.readObject(reader);
                }
            }
        });
        // A box is added even without a Style or O child; it is then painted with the default
        // style and no text.
        page.addBox(x, y, w, h, sv[1], (Style) sv[0]);
    }

    /**
     * Writes the paper of each printable, one after another.
     */
    public void xmlizable4SinglePage(BaseSinglePagePrintable[] bspps, OutputStream streamEX) {
        XMLPrintWriter writer = XMLPrintWriter.create(streamEX);
        // Only the paper of each printable is written, nothing of its content.
        writer.startTAG(PAGES_TAG);
        for (int i = 0; i < bspps.length; i++) {
            writer.startTAG(BaseSinglePagePrintable.XML_TAG);
            bspps[i].getPaperSetting().writeXML(writer);
            writer.end();
        }
        writer.end();
        writer.flush();
    }

    /**
     * Reads what xmlizable4SinglePage wrote: one printable for each paper.
     */
    public BaseSinglePagePrintable[] deXmlizable4SinglePage(InputStream streamEX) {
        XMLableReader reader = XMLableReader.createXMLableReader(streamEX);
        final List list = new ArrayList();
        // A null reader gives an empty array.
        if (reader == null) {
            return new BaseSinglePagePrintable[0];
        }
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && BaseSinglePagePrintable.XML_TAG.equals(reader.getTagName())) {
                    // A printable with no PaperSetting child keeps this default paper.
                    final PaperSettingProvider[] paper = new PaperSettingProvider[]{new PaperSetting()};
                    reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader reader) {
                            if (reader.isChildNode() && PaperSetting.XML_TAG.equals(reader.getTagName())) {
                                reader.readXMLObject(paper[0]);
                            }
                        }
                    });
                    list.add(new SinglePagePrintable(paper[0]));
                }
            }
        });
        return (BaseSinglePagePrintable[]) list.toArray(new BaseSinglePagePrintable[list.size()]);
    }
}
