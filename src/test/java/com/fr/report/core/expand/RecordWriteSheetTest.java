package com.fr.report.core.expand;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.main.impl.WorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.write.DBWritable;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The write sheet keeps the editable cells and their records.
 */
public class RecordWriteSheetTest {
    /**
     * A database name of its own, since CREATE TABLE STOCK would fail on a database where the
     * table already exists.
     */
    private static final String URL = "jdbc:hsqldb:mem:recordwrite";

    @Test
    public void writeSheetKeepsEditableCellsAndRecords() throws Exception {
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(URL, "SA", "");
        Statement s = c.createStatement();
        s.execute("CREATE TABLE STOCK(NAME VARCHAR(10), QTY INT)");
        s.execute("INSERT INTO STOCK VALUES('nut', 3), ('bolt', 7), ('gear', 1)");
        // With ORDER BY NAME the names expand as bolt, gear, nut, so bolt is row 0 and nut row 2.
        c.close();

        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement name = new DefaultTemplateCellElement(0, 0, new DSColumn("ds", "NAME"));
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        name.setCellExpandAttr(attr);
        sheet.addCellElement(name);
        // the editable quantity column follows the names (its left parent is A1)
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, new DSColumn("ds", "QTY")));
        WorkBook book = new WorkBook(sheet);
        book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "SA", ""),
                "SELECT NAME, QTY FROM STOCK ORDER BY NAME"));

        // Executed for writing. The first result report is the record write sheet.
        WriteWorkBook result = book.execute4Write(new HashMap());
        RecordWriteSheet write = (RecordWriteSheet) result.getResultReport(0);
        assertEquals("bolt", write.getCellElement(0, 0).getValue());
        assertEquals("nut", write.getCellElement(0, 2).getValue());
        // Three records, rows 0 to 2, each with a writable quantity.
        for (int r = 0; r < 3; r++) {
            ExpandCell qty = (ExpandCell) write.getCellElement(1, r);
            assertTrue(qty.isWritable());
            // each quantity lies in the record of the name beside it
            assertEquals(write.getCellElement(0, r), qty.getLeftParent());
        }
        // bolt's quantity in the STOCK rows is 7.
        assertEquals(7, ((Number) write.getCellElement(1, 0).getValue()).intValue());

        // a submit runs once a record, at the place of each quantity
        final List places = new ArrayList();
        // With null as the record, the action runs for every expanded quantity. The calculator
        // carries that quantity's place, and the run count is returned.
        int n = write.setCurrentColumnRow(new ColumnRow[]{ColumnRow.valueOf(1, 0)}, null, Calculator.createCalculator(),
                new DBWritable.Action() {
                    public void run(int row, Calculator cal) {
                        places.add(cal.getAttribute(ColumnRow.class));
                    }
                });
        assertEquals(3, n);
        // The third run is at B3, the quantity of nut.
        assertEquals(ColumnRow.valueOf(1, 2), places.get(2));
        // a record of one name: only its own quantity
        assertEquals(1, write.setCurrentColumnRow(new ColumnRow[]{ColumnRow.valueOf(1, 0)}, ColumnRow.valueOf(0, 1),
                Calculator.createCalculator(), new DBWritable.Action() {
                    public void run(int row, Calculator cal) {
                    }
                }));
        // the names' sons expanded into three quantities
        assertEquals(3, write.getBoxExpandSize(0, 0));
    }
}
