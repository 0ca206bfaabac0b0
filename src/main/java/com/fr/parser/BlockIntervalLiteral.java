package com.fr.parser;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * A cell reference into a named block of a poly sheet: Block1~A1 or 'Block 1'~A1:B3. The name
 * spaces get this node itself as the variable name. When the calculator holds a List under
 * BlockIntervalLiteral.class, each evaluated block reference is added to it, so a block's
 * executor learns which blocks its formulas read.
 */
public class BlockIntervalLiteral extends Node {

    private String blockName;
    private ColumnRowLiteral blockAtom;

    public BlockIntervalLiteral(String blockName, ColumnRowLiteral blockAtom) {
        this.blockName = blockName;
        this.blockAtom = blockAtom;
    }

    public String getBlockName() {
        return blockName;
    }

    public Object eval(CalculatorProvider cal) {
        // The reference is recorded on every evaluation, so the list may hold the same node more
        // than once.
        Object list = cal.getAttribute(BlockIntervalLiteral.class);
        if (list instanceof List) {
            ((List) list).add(this);
        }
        return CalculatorProviderContext.getValueConverter().result2Value(cal.resolveVariable(this));
    }

    public String exString(CalculatorProvider cal) {
        // A null calculator keeps the cell text as written, without resolving it.
        return FormulaParser.quoteName(blockName) + "~" + blockAtom.exString(null);
    }

    public void trav4HuntBIL(List list) {
        list.add(this);
    }

    /**
     * Cells of another block are left out, so a hunt for ranges of this sheet does not see them.
     */
    public void trav4HuntColumnRowRange(List list) {
    }
}
