package com.fr.report.core.expand;

import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.cell.CellElement;
import com.fr.report.core.executor.PolySheetExecutor;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

/**
 * Resolves the cell references of a formula while a sheet executes: A1 or A1:B3 to the values of
 * the cells expanded from those template cells at the place being computed, and block~A1 to the
 * value of a cell of another, executed block of the poly sheet, and Sheet2!A1 to the values of
 * the cells of an executed sheet (its own sheet's name like A1).
 */
public class ReportContext extends AbstractNameSpace {
    private SheetHost host;

    public ReportContext(SheetHost host) {
        this.host = host;
    }

    public Object getVariable(Object name, CalculatorProvider cal) {
        if (name instanceof ColumnRowRange) {
            return host.resolve(((ColumnRowRange) name).getColumnRows());
        }
        if (name instanceof ColumnRow) {
            return host.resolve(new ColumnRow[]{(ColumnRow) name});
        }
        if (name instanceof BlockIntervalLiteral) {
            return resolveBlock((BlockIntervalLiteral) name);
        }
        if (name instanceof SheetIntervalLiteral) {
            return host.resolveSheet(((SheetIntervalLiteral) name).getSheetName(), ((SheetIntervalLiteral) name).getSheetAtom());
        }
        // Null: this name space does not know the name.
        return null;
    }

    private Object resolveBlock(BlockIntervalLiteral literal) {
        // Without a poly sheet executor there are no blocks to read.
        PolySheetExecutor executor = host.getSheetExecutor();
        if (executor == null) {
            return null;
        }
        int index = executor.indexOfBlock(literal.getBlockName());
        // The cell part is read from the literal's text after its last tilde, so "sales~B2" gives
        // B2.
        String text = literal.exString(null);
        int tilde = text.lastIndexOf('~');
        // An unknown block or a text with no tilde gives null.
        if (index < 0 || tilde < 0) {
            return null;
        }
        ColumnRow cr = ColumnRow.valueOf(text.substring(tilde + 1).trim());
        ResultElementCase result;
        try {
            result = executor.getResultCase(index);
        } catch (RuntimeException e) {
            // the block is not executed yet
            return null;
        }
        // A place outside the result, or an empty place, gives null, not Primitive.NULL as a cell
        // of this sheet does.
        CellElement ce = result == null || cr == null ? null : result.getCellElement(cr.getColumn(), cr.getRow());
        return ce == null ? null : ce.getValue();
    }
}
