package com.fr.report.worksheet;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.TemplateWorkBook;
import com.fr.report.AbstractECReport;
import com.fr.report.TemplateReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The ordinary sheet of a template: one grid of template cells, and how its cells are written
 * back (submitted) when the sheet is filled in.
 */
public class WorkSheet extends AbstractECReport implements TemplateReport, TemplateElementCase {
    private ReportWriteAttr reportWriteAttr;

    public WorkSheet() {
    }

    /**
     * How the sheet's cells are submitted, or null when they are not.
     */
    public ReportWriteAttr getReportWriteAttr() {
        return reportWriteAttr;
    }

    public void setReportWriteAttr(ReportWriteAttr reportWriteAttr) {
        this.reportWriteAttr = reportWriteAttr;
    }

    /**
     * The template the sheet belongs to, or null.
     */
    public TemplateWorkBook getTemplateWorkBook() {
        return getBook() instanceof TemplateWorkBook ? (TemplateWorkBook) getBook() : null;
    }

    public void readXML(XMLableReader reader) {
        // The attribute node opens a fresh read. Clearing here means a sheet read without a
        // ReportWriteAttr child ends up with null instead of an earlier value.
        if (reader.isAttr()) {
            reportWriteAttr = null;
        }
        // The base class reads its own nodes first. Only the ReportWriteAttr child is handled
        // here.
        super.readXML(reader);
        if (reader.isChildNode() && "ReportWriteAttr".equals(reader.getTagName())) {
            Object attr = GeneralXMLTools.readXMLable(reader);
            // Anything read under that tag that is not a ReportWriteAttr is ignored.
            if (attr instanceof ReportWriteAttr) {
                reportWriteAttr = (ReportWriteAttr) attr;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // ReportWriteAttr implements XMLable, so this test only skips a null value, and no tag is
        // written then.
        if (reportWriteAttr instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) reportWriteAttr, "ReportWriteAttr");
        }
    }

    protected CellElement createDefaultCellElementCase() {
        return new DefaultTemplateCellElement();
    }

    public Object clone() throws CloneNotSupportedException {
        WorkSheet ws = (WorkSheet) super.clone();
        // super.clone shares the attribute, so it is cloned here. A null attribute stays null.
        if (reportWriteAttr instanceof XMLable) {
            ws.reportWriteAttr = (ReportWriteAttr) ((XMLable) reportWriteAttr).clone();
        }
        return ws;
    }

    public boolean equals(Object obj) {
        return obj instanceof WorkSheet && super.equals(obj)
                && ComparatorUtils.equals(reportWriteAttr, ((WorkSheet) obj).reportWriteAttr);
    }

    /**
     * The write attribute is left out of the hash. Equal sheets still hash alike, because equality
     * needs super.equals.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
