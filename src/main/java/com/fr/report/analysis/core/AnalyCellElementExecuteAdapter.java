package com.fr.report.analysis.core;

import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.report.Report;
import com.fr.report.cell.ResultCellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;

/**
 * Computes the result formula of a cell of an analysis sheet; subclasses change how.
 */
public class AnalyCellElementExecuteAdapter {

    /**
     * Evaluates the formula at the cell's place, with the sheet and its book known to the
     * calculator, and keeps the result in the formula.
     */
    public void executeCellElementResultFormula(Calculator calculator, ResultFormula formula, Report sheet, FineBook book, ResultCellElement cell) {
        // The calculator may be in use by an outer evaluation, so its attributes are saved here
        // and put back afterwards.
        Object oldSheet = calculator.getAttribute(Report.class);
        Object oldCr = calculator.getAttribute(ColumnRow.class);
        Object oldBook = calculator.getAttribute(TableDataSource.class);
        calculator.setAttribute(Report.class, sheet);
        calculator.setAttribute(TableDataSource.class, book);
        calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
        try {
            // A failing formula is logged and keeps its former result.
            formula.setResult(calculator.eval(formula.getContent()));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            // Runs on failure too, so an error never leaves this sheet's place in the calculator.
            restore(calculator, Report.class, oldSheet);
            restore(calculator, ColumnRow.class, oldCr);
            restore(calculator, TableDataSource.class, oldBook);
        }
    }

    private static void restore(Calculator calculator, Object key, Object old) {
        // An attribute that was absent before is removed, not left pointing at this sheet or cell.
        if (old == null) {
            calculator.removeAttribute(key);
        } else {
            calculator.setAttribute(key, old);
        }
    }
}
