package com.fr.report.core.expand;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.write.DMLReport;

/**
 * The names a verifier formula sees while verifiers run: $$$ is the value of the cell being
 * verified (the current place of the sheet under verification).
 */
public class VerifierScope extends AbstractNameSpace {

    public static final String CURRENT_VALUE = "$$$";

    private VerifierScope() {
    }

    public static VerifierScope create() {
        return new VerifierScope();
    }

    public Object getVariable(Object name, CalculatorProvider cal) {
        // Only $$$ is answered here; every other name gets null.
        if (!CURRENT_VALUE.equals(name)) {
            return null;
        }
        Object sheet = cal.getAttribute(DMLReport.class);
        Object place = cal.getAttribute(ColumnRow.class);
        // Null unless the calculator holds a RecordWriteSheet and the ColumnRow being verified.
        if (!(sheet instanceof RecordWriteSheet) || !(place instanceof ColumnRow)) {
            return null;
        }
        ColumnRow cr = (ColumnRow) place;
        // The cell there is taken to be an ExpandCell; an empty place gives null.
        ExpandCell cell = (ExpandCell) ((RecordWriteSheet) sheet).getCellElement(cr.getColumn(), cr.getRow());
        return cell == null ? null : cell.getValue();
    }
}
