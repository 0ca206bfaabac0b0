package com.fr.report.analysis.core;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.box.BoxExpandBlock;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.core.action.AnalyCellInfo;
import org.json.JSONObject;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The sorts over a template executed for analysis: the expanded names are analysis cells of
 * one block, and the ascending, descending and custom sorts order their records.
 */
public class AnalysisSortTest {
    /**
     * A database name of its own. A second CREATE TABLE STOCK on the same in-memory database would
     * fail, so each caller of executeForAnalysis needs a fresh URL.
     */
    private static final String URL = "jdbc:hsqldb:mem:analysissort";

    /** Names (A1, expanding down) and quantities (B1, beside them) of a table, executed for analysis. */
    static AnalysisRWorkSheet executeForAnalysis(String url) throws Exception {
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(url, "SA", "");
        Statement s = c.createStatement();
        s.execute("CREATE TABLE STOCK(NAME VARCHAR(10), QTY INT)");
        // Rows are inserted out of order. The data set's ORDER BY NAME expands them as bolt, gear,
        // nut down column A.
        s.execute("INSERT INTO STOCK VALUES('nut', 3), ('bolt', 7), ('gear', 1)");
        c.close();
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement name = new DefaultTemplateCellElement(0, 0, new DSColumn("ds", "NAME"));
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        name.setCellExpandAttr(attr);
        sheet.addCellElement(name);
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, new DSColumn("ds", "QTY")));
        // C1 holds static text, not a data column. Its block has analysis type 0 below.
        sheet.addCellElement(new DefaultTemplateCellElement(2, 0, "static"));
        WorkBook book = new WorkBook(sheet);
        // One data set "ds" feeds both A1 and B1, so each quantity stays in the row of its name.
        book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", url, "SA", ""),
                "SELECT NAME, QTY FROM STOCK ORDER BY NAME"));
        AnalyWorkBook result = book.execute4Analysis(new HashMap());
        return (AnalysisRWorkSheet) result.getAnalyReport(0);
    }

    /** The infos of the name cells, as the sort command collects them. */
    private static List infos(BoxExpandBlock block) {
        List li = new ArrayList();
        // Walks the expanded cells of the block's first son, in expanded order.
        for (Iterator it = block.getSonBoxElement()[0].getResultBoxIterator(); it.hasNext(); ) {
            AnalyCellElement ce = (AnalyCellElement) it.next();
            // Only the cell element is filled in. The other parts of the info are left empty.
            li.add(new AnalyCellInfo(ce, new ArrayList(), null, null));
        }
        return li;
    }

    private static String order(List infos) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < infos.size(); i++) {
            // Joins the cell values with commas, e.g. "bolt,gear,nut".
            sb.append(i == 0 ? "" : ",").append(((AnalyCellInfo) infos.get(i)).getCellElement().getValue());
        }
        return sb.toString();
    }

    @Test
    public void analysisCellsAreSortedAscendingDescendingAndInACustomOrder() throws Exception {
        AnalysisRWorkSheet sheet = executeForAnalysis(URL);
        AnalyCellElement bolt = sheet.getAnalyCellElement(0, 0);
        assertEquals("bolt", bolt.getValue());
        BoxExpandBlock names = sheet.getBEB(0, 0);
        // Row 2 (nut) gives the same block as row 0, so one block holds all three expanded names.
        assertSame(names, sheet.getBEB(0, 2));
        // the quantity beside a name lies under it; it is sorted with the names as its lead
        AnalyCellElement seven = sheet.getAnalyCellElement(1, 0);
        assertSame(bolt, seven.getLeftNE());
        assertSame(seven, bolt.getSonBoxCE(0));
        assertSame(names, sheet.getBEB(1, 1).getLeftLeadBEB());
        assertEquals(0, names.getSortType());
        // the quantities do not expand, but follow the names down
        assertEquals(0, sheet.getBEB(1, 1).getSortType());
        // The expanding data column has analysis type 2 here, while the static C1 has 0.
        assertEquals(2, names.getAnalysisType());
        assertEquals(0, sheet.getBEB(2, 0).getAnalysisType());
        assertEquals("NAME", names.getColName4ADHOC());
        // QTY is the second column of the SELECT, hence "2". The name block gives its column name,
        // "NAME".
        assertEquals("2", sheet.getBEB(1, 0).getColIndex4ADHOC());
        assertNull(sheet.getBEB(5, 5));

        List li = infos(names);
        // With type 0, sortType 0 orders ascending and 1 descending. The list is sorted in place.
        AnalysisSort.parse(new JSONObject().put("type", 0).put("sortType", 0)).sort(li);
        assertEquals("bolt,gear,nut", order(li));
        AnalysisSort.parse(new JSONObject().put("type", 0).put("sortType", 1)).sort(li);
        assertEquals("nut,gear,bolt", order(li));
        // With type 1, the values named in "reg" come first in that order and the rest (bolt)
        // follow. It starts here from nut,gear,bolt.
        AnalysisSort custom = AnalysisSort.parse(new JSONObject().put("type", 1).put("reg", "gear,nut"));
        custom.sort(li);
        assertEquals("gear,nut,bolt", order(li));
        assertEquals(1, custom.createJSON().getInt("type"));
        assertEquals("gear,nut", custom.createJSON().getString("reg"));
    }
}
