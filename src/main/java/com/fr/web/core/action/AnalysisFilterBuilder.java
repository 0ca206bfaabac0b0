package com.fr.web.core.action;

import com.fr.main.analysis.AnalyWorkBook;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.expand.ExpandBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter choices of a book executed for analysis, which its session keeps: for each block
 * that can be filtered, one FilterCell a distinct value, with the cells that show it.
 */
public class AnalysisFilterBuilder {

    /**
     * Only the static create is used, so no instance is made.
     */
    private AnalysisFilterBuilder() {
    }

    /**
     * Block (ExpandBox) -> FilterCell[] of its values, in the order they first stand in the sheets.
     */
    public static Map create(AnalyWorkBook book) {
        // Linked maps keep the order in which blocks and values are first met. The map returned is
        // a plain HashMap, so only the order of each FilterCell array survives.
        Map byBlock = new LinkedHashMap();
        for (int i = 0; i < book.getReportCount(); i++) {
            // Sheets that are not analysis sheets have no filter choices.
            if (!(book.getResultReport(i) instanceof AnalysisRWorkSheet)) {
                continue;
            }
            AnalysisRWorkSheet sheet = (AnalysisRWorkSheet) book.getResultReport(i);
            for (Iterator it = sheet.cellIterator(); it.hasNext();) {
                Object o = it.next();
                AnalyCellElement ce = o instanceof AnalyCellElement ? (AnalyCellElement) o : null;
                ExpandBox beb = ce == null || ce.getBoxElement() == null ? null : ce.getBoxElement().getBEB();
                // Only blocks of analysis type 1 or 2 are collected. Cells without a box element
                // or block are passed over.
                if (beb == null || beb.getAnalysisType() <= 0 || beb.getAnalysisType() > 2) {
                    continue;
                }
                Map values = (Map) byBlock.get(beb);
                if (values == null) {
                    byBlock.put(beb, values = new LinkedHashMap());
                }
                // Empty cells of a block are gathered under one key that is not null, so their
                // FilterCell never holds a null value.
                Object value = ce.getValue() == null ? NullValue.INSTANCE : ce.getValue();
                List cells = (List) values.get(value);
                if (cells == null) {
                    values.put(value, cells = new ArrayList());
                }
                // A value shown in several cells keeps all of them, in the order the sheets'
                // iterators give.
                cells.add(ce);
            }
        }
        Map filters = new HashMap();
        for (Iterator it = byBlock.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Map values = (Map) e.getValue();
            List list = new ArrayList();
            for (Iterator vit = values.entrySet().iterator(); vit.hasNext();) {
                Map.Entry v = (Map.Entry) vit.next();
                List cells = (List) v.getValue();
                FilterCell fc = new FilterCell(v.getKey(), (AnalyCellElement[]) cells.toArray(new AnalyCellElement[cells.size()]));
                // every value is shown until a filter hides it
                fc.setEnabled(true);
                list.add(fc);
            }
            filters.put(e.getKey(), list.toArray(new FilterCell[list.size()]));
        }
        return filters;
    }
}
