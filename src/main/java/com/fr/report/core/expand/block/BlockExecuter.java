package com.fr.report.core.expand.block;

import com.fr.report.block.ResultBlock;
import com.fr.script.Calculator;

import java.util.Map;

/**
 * Executes one block of a sheet in two steps: startExecution computes what the block needs,
 * createResultBlock builds its result for the kind of sheet asked (0 page, 1 write, 3 analysis).
 */
public abstract class BlockExecuter {
    /** Kind of sheet: paged. */
    public static final int PAGE = 0;
    /** Kind of sheet: write. */
    public static final int WRITE = 1;
    /** Kind of sheet: analysis. */
    public static final int ANALY = 3;

    /** Evaluates the block's formulas. */
    public Calculator calculator;
    /** The parameters the block is executed with. */
    protected Map sheetContext;

    /**
     * The map is kept as given, not copied.
     */
    protected BlockExecuter(Map parameterMap) {
        this.sheetContext = parameterMap;
    }

    /**
     * Starts executing the block and returns a value that createResultBlock gets back.
     */
    public abstract long startExecution(int sheetType);

    /**
     * Builds the result of the block for the kind of sheet asked.
     */
    public abstract ResultBlock createResultBlock(int sheetType, long estimate);

    /**
     * Lets go of the connections the calculator holds once the block is done.
     */
    protected void clear() {
        // Only the ResultBlock attribute is removed; with no calculator nothing happens.
        if (calculator != null) {
            calculator.removeAttribute(ResultBlock.class);
        }
    }
}
