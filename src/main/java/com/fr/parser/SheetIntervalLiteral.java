package com.fr.parser;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * A cell reference on another sheet: Sheet2!A1 or 'Sheet 2'!A1:B3. The name spaces get this node
 * itself as the variable name.
 */
public class SheetIntervalLiteral extends Node {

    private String sheetName;
    private ColumnRowLiteral sheetAtom;

    public SheetIntervalLiteral(String sheetName, ColumnRowLiteral sheetAtom) {
        this.sheetName = sheetName;
        this.sheetAtom = sheetAtom;
    }

    public String getSheetName() {
        return sheetName;
    }

    /**
     * The cell reference part, after the "!".
     */
    public ColumnRowLiteral getSheetAtom() {
        return sheetAtom;
    }

    public Object eval(CalculatorProvider cal) {
        // The node itself is passed so the name space can read both the sheet name and the cell
        // part. The result then goes through the value converter.
        return CalculatorProviderContext.getValueConverter().result2Value(cal.resolveVariable(this));
    }

    public String exString(CalculatorProvider cal) {
        // The sheet name is quoted where needed, and the cell part is written with no calculator.
        return FormulaParser.quoteName(sheetName) + "!" + sheetAtom.exString(null);
    }

    /**
     * Collected whole, with its sheet name, for sheet lookups.
     */
    public void trav4HuntSIL(List list) {
        list.add(this);
    }

    /**
     * Cells of another sheet are not cells of the formula's own sheet.
     */
    public void trav4HuntColumnRowRange(List list) {
    }
}
