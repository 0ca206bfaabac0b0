package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.SubmitJob;
import com.fr.data.Verifier;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.TemplateWorkBook;
import com.fr.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.write.DMLReport;
import com.fr.write.NameSubmitJob;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * How a sheet is written back: the checks (verifiers) its records must pass and the jobs that
 * submit them, in order.
 */
public class ReportWriteAttr implements XMLable {
    private List verifierList = new ArrayList();
    private List submitJobList = new ArrayList();

    public int getVerifierCount() {
        return verifierList.size();
    }

    public Verifier getVerifier(int index) {
        return (Verifier) verifierList.get(index);
    }

    public void addVerifier(Verifier verifier) {
        // Null verifiers are dropped, so getVerifier never returns null.
        if (verifier != null) {
            verifierList.add(verifier);
        }
    }

    public int getSubmitJobCount() {
        return submitJobList.size();
    }

    public NameSubmitJob getSubmitJob(int index) {
        // The cast holds because only NameSubmitJob objects are added to this list, here and in
        // readXML.
        return (NameSubmitJob) submitJobList.get(index);
    }

    public void addSubmitJob(NameSubmitJob job) {
        // Null jobs are dropped.
        if (job != null) {
            submitJobList.add(job);
        }
    }

    /**
     * Runs every submit job over the records of the report, with the report (as the DMLReport),
     * the template and the parameters on the calculator.
     */
    public void submit(WriteECReport report, TemplateWorkBook book, Map parameterMap) throws Exception {
        Calculator c = Calculator.createCalculator();
        c.setAttribute(DMLReport.class, report);
        // A null book or null parameter map is simply not put on the calculator.
        if (book != null) {
            c.setAttribute(TemplateWorkBook.class, book);
        }
        if (parameterMap != null) {
            c.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        }
        submit(c);
    }

    /**
     * Runs every submit job with the calculator, which holds the report (as the DMLReport) and the
     * template, as a session's setUpAttribute4dbCommit puts them.
     */
    public void submit(Calculator c) throws Exception {
        // Jobs run in list order. The first job that throws stops the rest, and the exception goes
        // to the caller. Verifiers are not run here.
        for (int i = 0; i < submitJobList.size(); i++) {
            SubmitJob job = getSubmitJob(i).getSubmitJob();
            // A named job with no submit job inside it is skipped.
            if (job != null) {
                job.doJob(c);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        // The attribute node starts a read. Clearing both lists makes reading into an existing
        // object replace its contents rather than append to them.
        if (reader.isAttr()) {
            verifierList.clear();
            submitJobList.clear();
        }
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            // Jobs and verifiers are told apart by tag, so either may come first in the XML, and
            // each list keeps its own order.
            if (NameSubmitJob.XML_TAG.equals(tag)) {
                NameSubmitJob job = new NameSubmitJob();
                reader.readXMLObject(job);
                submitJobList.add(job);
            } else if ("Verifier".equals(tag)) {
                XMLable v = GeneralXMLTools.readXMLable(reader);
                if (v instanceof Verifier) {
                    verifierList.add(v);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All jobs are written before all verifiers. Reading sorts them by tag, so both lists come
        // back in their original order.
        for (int i = 0; i < submitJobList.size(); i++) {
            getSubmitJob(i).writeXML(writer);
        }
        for (int i = 0; i < verifierList.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, getVerifier(i), "Verifier");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr cloned = (ReportWriteAttr) super.clone();
        // super.clone shares the lists, so new lists of cloned entries are built and edits to the
        // copy stay out of the original.
        cloned.verifierList = new ArrayList();
        for (int i = 0; i < verifierList.size(); i++) {
            cloned.verifierList.add(getVerifier(i).clone());
        }
        cloned.submitJobList = new ArrayList();
        for (int i = 0; i < submitJobList.size(); i++) {
            cloned.submitJobList.add(getSubmitJob(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        // Both lists are compared in order, so the same jobs in a different order make the
        // attributes unequal.
        return obj instanceof ReportWriteAttr
                && ComparatorUtils.equals(verifierList, ((ReportWriteAttr) obj).verifierList)
                && ComparatorUtils.equals(submitJobList, ((ReportWriteAttr) obj).submitJobList);
    }

    public int hashCode() {
        // The hash uses only the list sizes, which equal objects always share. For example, 2
        // verifiers and 3 jobs give 2 × 31 + 3 = 65.
        return verifierList.size() * 31 + submitJobList.size();
    }
}
