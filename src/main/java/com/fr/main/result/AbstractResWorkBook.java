/*
 * Holds a workbook of computed result reports together with the parameter map supplied when the
 * template was executed. Reports are appended in the order they are added, and setWorkBook links
 * each report back to this book by casting both to their result types. Page output asks every
 * report for its own page set and chains the sets, optionally with page numbers running on from
 * one report to the next. The parameter map is read from and written to an ExecuteParamMap element
 * after the inherited XML, and writeCommonXML swaps in a writer that tags every report with the
 * page worksheet class.
 */
package com.fr.main.result;

import com.fr.base.core.KV;
import com.fr.base.page.PageSetChainProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.main.AbstractFineBook;
import com.fr.main.FineBook;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.stable.FCloneable;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractResWorkBook extends AbstractFineBook implements ResultWorkBook {

    /**
     * Parameters supplied at execution time; may be null, in which case no ExecuteParamMap element
     * is written and reading creates the map on its first entry.
     */
    private Map executeParamMap;
    /**
     * When true, the page set chain continues page numbering from one report into the next;
     * defaults to true.
     */
    private boolean cumulatePageNumber = true;

    protected AbstractResWorkBook(Map executeParamMap) {
        this.executeParamMap = executeParamMap;
    }

    /**
     * Adds the given report as the first, unnamed report before storing the map.
     */
    protected AbstractResWorkBook(ResultReport tplReport, Map executeParamMap) {
        addReport(tplReport);
        this.executeParamMap = executeParamMap;
    }

    public void setCumulatePageNumber(boolean val) {
        this.cumulatePageNumber = val;
    }

    protected void addReport(ResultReport report) {
        super.addReport(null, report);
    }

    /**
     * Inserts at index getReportCount(), so reports keep the order in which they were added.
     */
    protected void addReport(String name, ResultReport report) {
        super.addReport(getReportCount(), name, report);
    }

    public ResultReport getResultReport(int i) {
        return (ResultReport) super.getReport(i);
    }

    /**
     * Both casts require the report to be a ResultReport and the book a ResultWorkBook, or a
     * ClassCastException is thrown.
     */
    protected void setWorkBook(Report report, FineBook workbook) {
        ((ResultReport) report).setResultWorkBook((ResultWorkBook) workbook);
    }

    public PageSetChainProvider generateReportPageSet(List paperSettingList) {
        PageSetProvider[] pageSetProviders = new PageSetProvider[getReportCount()];

        for (int i = 0; i < pageSetProviders.length; i++) {
            // A null or empty list gives every report a null paper setting; a non-empty list is
            // read by report index, so it needs at least as many entries as there are reports.
            // Example: three reports and an empty list yield three page sets, each built from
            // null.
            PaperSettingProvider ps = paperSettingList == null || paperSettingList.isEmpty() ? null : (PaperSettingProvider) paperSettingList.get(i);
            pageSetProviders[i] = getResultReport(i).generateReportPageSet(ps);
        }

        // The chain is created through StableFactory by its registered name, with the providers
        // array and the cumulate flag as arguments.
        return (PageSetChainProvider) StableFactory.createNewObject("PageSetChain", new Object[]{pageSetProviders, Boolean.valueOf(cumulatePageNumber)});
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only a child element named ExecuteParamMap is handled here; the parent call has already
        // read everything else.
        if (reader.isChildNode()) {
            if ("ExecuteParamMap".equals(reader.getTagName())) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader childReader) {
                        // Each child of ExecuteParamMap holds one key/value pair; a repeated key
                        // replaces the earlier value.
                        if (childReader.isChildNode()) {
                            KV kv = new KV();
                            kv.readXML(childReader);
                            if (executeParamMap == null) {
                                // Created lazily, so a book built with a null map gains one only
                                // when the XML holds entries.
                                executeParamMap = new HashMap(8);
                            }
                            executeParamMap.put(kv.getKey(), kv.getValue());
                        }
                    }
                });
            }
        }
    }

    private void writeExecuteParamMapXML(XMLPrintWriter writer) {
        if (executeParamMap != null) {
            writer.startTAG("ExecuteParamMap");
            Set set = executeParamMap.keySet();
            for (Object key : set) {
                // Keys are written through toString, so only their string form is stored.
                KV kv = new KV(key.toString(), executeParamMap.get(key));
                kv.writeXML(writer);
            }
            writer.end();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writeExecuteParamMapXML(writer);
    }

    public void writeCommonXML(XMLPrintWriter writer) {
        // Same parameter element as writeXML; only the report writer differs.
        super.writeXML(writer, CommonReportWriter.instance);
        writeExecuteParamMapXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractResWorkBook ob = (AbstractResWorkBook) super.clone();
        // A null map stays null in the copy; otherwise the copy gets its own map object: an
        // FCloneable map clones itself, and any other map is copied into a new HashMap that holds
        // the same key and value objects.
        if (executeParamMap != null) {
            if (executeParamMap instanceof FCloneable) {
                ob.executeParamMap = (Map) ((FCloneable) executeParamMap).clone();
            } else {
                ob.executeParamMap = new HashMap();
                Iterator mapIter = executeParamMap.keySet().iterator();
                while (mapIter.hasNext()) {
                    Object key = mapIter.next();
                    ob.executeParamMap.put(key, executeParamMap.get(key));
                }
            }
        }
        return ob;
    }

    /**
     * Cached page worksheet class, loaded on first use by CommonReportWriter and reused after
     * that.
     */
    static Class pageRWorkSheetClass;

    /**
     * Writes each report as a Report element whose class attribute is the page worksheet class
     * name, whatever the report's own class, and whose body is the report's common XML.
     */
    private static class CommonReportWriter implements AbstractFineBook.ReportWriter {

        private static CommonReportWriter instance = new CommonReportWriter();

        public void writeReport(XMLPrintWriter writer, Report report, String name) {
            ResultReport resReport = (ResultReport) report;
            writer.startTAG("Report").
                    attr("class", (pageRWorkSheetClass == null ? (pageRWorkSheetClass = loadClass("com.fr.report.page.PageRWorkSheet")) : pageRWorkSheetClass).getName()).
                    attr("name", name);
            resReport.writeCommonXML(writer);
            writer.end();
        }
    }

    /**
     * 得到执行模板过程手工添加的参数Map
     *
     * @return 返回执行时手工添加的参数Map
     */
    public Map getExecuteParameters() {
        return executeParamMap;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as NoClassDefFoundError with the original exception kept as
            // its cause, so callers need not handle a checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
