package com.fr.main;

import com.fr.base.FRContext;
import com.fr.base.io.IOFile;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.io.attr.ReportExportAttr;
import com.fr.report.Report;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A book of named reports, read and written as Report elements that name the report class.
 */
public abstract class AbstractFineBook extends IOFile implements FineBook {
    public static final String XML_TAG = "WorkBook";

    /**
     * reportList and nameList run in parallel: the name at an index belongs to the report at that
     * index.
     */
    private List reportList = new ArrayList();
    private List nameList = new ArrayList();
    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;

    /**
     * Writes one report of the book.
     */
    public static interface ReportWriter {
        void writeReport(XMLPrintWriter writer, Report report, String name);
    }

    private static final ReportWriter DEFAULT_WRITER = new ReportWriter() {
        public void writeReport(XMLPrintWriter writer, Report report, String name) {
            writer.startTAG("Report").attr("class", report.getClass().getName());
            if (name != null) {
                writer.attr("name", name);
            }
            report.writeXML(writer);
            writer.end();
        }
    };

    /**
     * Lets the report know the book it belongs to.
     */
    protected abstract void setWorkBook(Report report, FineBook book);

    /**
     * The book's own web settings, or null when it uses the server's.
     */
    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    /**
     * The book's export settings, or null.
     */
    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.reportExportAttr = reportExportAttr;
    }

    public int getReportCount() {
        return reportList.size();
    }

    public Report getReport(int index) {
        // An index out of range gives null rather than an exception.
        return index < 0 || index >= reportList.size() ? null : (Report) reportList.get(index);
    }

    public String getReportName(int index) {
        return index < 0 || index >= nameList.size() ? null : (String) nameList.get(index);
    }

    public void setReportName(int index, String name) {
        // Unlike the getters, an index out of range throws here.
        nameList.set(index, name);
    }

    public int getReportIndex(Report report) {
        return reportList.indexOf(report);
    }

    /**
     * The same as getReportIndex. Both match by equals.
     */
    public int indexOf(Report report) {
        return reportList.indexOf(report);
    }

    public int indexOfSheet(String name) {
        return nameList.indexOf(name);
    }

    /**
     * Adds the report at the end; a null name becomes "sheet" and the report's place.
     */
    public void addReport(String name, Report report) {
        addReport(reportList.size(), name, report);
    }

    public void addReport(int index, String name, Report report) {
        // A null report is ignored, and no name is added.
        if (report == null) {
            return;
        }
        if (name == null) {
            // Based on the count before adding. With two reports the name is "sheet3", wherever it
            // is inserted.
            name = "sheet" + (reportList.size() + 1);
        }
        reportList.add(index, report);
        nameList.add(index, name);
        // Tells the report its book after it is placed.
        setWorkBook(report, this);
    }

    public void removeReport(int index) {
        // An index out of range is ignored.
        if (index >= 0 && index < reportList.size()) {
            reportList.remove(index);
            nameList.remove(index);
        }
    }

    public void removeReports() {
        reportList.clear();
        nameList.clear();
    }

    /**
     * Reads a whole book (a WorkBook element, maybe encrypted) from the stream.
     */
    public void readStream(InputStream in) throws Exception {
        // The stream is decoded first, so both encrypted and plain files are read.
        XMLTools.readInputStreamXML(this, XMLEncryptUtils.decodeInputStream(in));
    }

    protected String openTag() {
        return XML_TAG;
    }

    protected void mainContent(XMLPrintWriter writer) {
        writeXML(writer);
    }

    public void readXML(XMLableReader reader) {
        // The root element's attributes start a fresh read. Everything held before is dropped so
        // the book isn't merged with the old one.
        if (reader.isAttr()) {
            removeReports();
            clearAllTableData();
            reportWebAttr = null;
            reportExportAttr = null;
        }
        // The base class reads its own part first.
        super.readXML(reader);
        readExtra(reader);
        if (reader.isChildNode() && ReportWebAttr.XML_TAG.equals(reader.getTagName())) {
            reportWebAttr = new ReportWebAttr();
            reader.readXMLObject(reportWebAttr);
        } else if (reader.isChildNode() && ReportExportAttr.XML_TAG.equals(reader.getTagName())) {
            reportExportAttr = new ReportExportAttr();
            reader.readXMLObject(reportExportAttr);
        }
        if (reader.isChildNode() && "Report".equals(reader.getTagName())) {
            String cls = reader.getAttrAsString("class", null);
            String name = reader.getAttrAsString("name", null);
            // A Report element without a class is skipped.
            if (StringUtils.isEmpty(cls)) {
                return;
            }
            try {
                // The report class needs a public no-argument constructor.
                Report report = (Report) Class.forName(cls).newInstance();
                // The report gets its book before its XML is read, so it knows the book while
                // reading.
                setWorkBook(report, this);
                reader.readXMLObject(report);
                addReport(name, report);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writeXML(writer, DEFAULT_WRITER);
    }

    /**
     * Writes the table data, the web and export settings, then each report with the writer.
     */
    protected void writeXML(XMLPrintWriter writer, ReportWriter reportWriter) {
        // The base class's part comes first, then the settings, then the reports in their order.
        super.writeXML(writer);
        if (reportWebAttr != null) {
            reportWebAttr.writeXML(writer);
        }
        if (reportExportAttr != null) {
            reportExportAttr.writeXML(writer);
        }
        for (int i = 0; i < reportList.size(); i++) {
            reportWriter.writeReport(writer, getReport(i), getReportName(i));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractFineBook book = (AbstractFineBook) super.clone();
        // New lists, so the clone shares no reports with the original.
        book.reportList = new ArrayList();
        book.nameList = new ArrayList();
        if (reportWebAttr != null) {
            book.reportWebAttr = (ReportWebAttr) reportWebAttr.clone();
        }
        if (reportExportAttr != null) {
            book.reportExportAttr = (ReportExportAttr) reportExportAttr.clone();
        }
        for (int i = 0; i < reportList.size(); i++) {
            // Each report is cloned and added, which sets the clone's book as its book.
            book.addReport(getReportName(i), (Report) ((XMLable) getReport(i)).clone());
        }
        return book;
    }
}
