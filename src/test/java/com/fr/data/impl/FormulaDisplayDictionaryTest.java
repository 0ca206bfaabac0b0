package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.Formula;
import com.fr.data.Dictionary;
import com.fr.script.Calculator;
import org.junit.Test;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.*;

/**
 * A dictionary over table data maps a value to its display, through a formula when it has one.
 */
public class FormulaDisplayDictionaryTest {

    @Test
    public void valueIsMappedToItsDisplay() throws Exception {
        // A fresh env folder is set before the dictionary is used.
        FRContext.setCurrentEnv(new FolderEnv(Files.createTempDirectory("dict").toString()));
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("CODE", Integer.class);
        td.addColumn("LABEL", String.class);
        td.addRow(Arrays.asList(new Object[]{new Integer(1), "One"}));
        td.addRow(Arrays.asList(new Object[]{new Integer(2), "Two"}));

        TableDataDictionary dict = new TableDataDictionary();
        dict.setTableData(td);
        // Indexes start at 0: CODE is the key and LABEL the display.
        dict.setKeyColumnIndex(0);
        dict.setValueColumnIndex(1);
        Calculator c = Calculator.createCalculator();
        assertEquals("Two", dict.get(new Integer(2), c));
        // A key missing from the table maps to null.
        assertNull(dict.get(new Integer(3), c));
        Iterator it = dict.entrys(c);
        // Entries come in row order, so the first is One.
        assertEquals("One", ((Dictionary.MV) it.next()).getView());

        // by column names, with a display formula over the value ($$$)
        TableDataDictionary byName = new TableDataDictionary();
        byName.setTableData(td);
        // Index -1 makes the dictionary go by the column name set next.
        byName.setKeyColumnIndex(-1);
        byName.setKeyColumnName("CODE");
        byName.setValueColumnIndex(-1);
        byName.setValueColumnName("LABEL");
        // For key 2, $$$ is 2, so the result is "No. " & 20. The LABEL text does not appear.
        byName.setFormula(new Formula("=\"No. \" & $$$ * 10"));
        assertEquals("No. 20", byName.get(new Integer(2), c));
        // a formula alone, as the dictionary is read back from XML with no value column
        TableDataDictionary formulaOnly = new TableDataDictionary();
        formulaOnly.setTableData(td);
        formulaOnly.setKeyColumnIndex(0);
        // No value column by index or by name; the formula alone gives the display.
        formulaOnly.setValueColumnIndex(-1);
        formulaOnly.setValueColumnName("");
        formulaOnly.setFormula(new Formula("=\"No. \" & $$$"));
        assertEquals("No. 2", formulaOnly.get(new Integer(2), c));
    }
}
