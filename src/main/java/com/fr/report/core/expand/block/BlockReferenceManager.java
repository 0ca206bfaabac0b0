package com.fr.report.core.expand.block;

import com.fr.cache.list.IntList;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.stable.ListMap;

import java.util.List;
import java.util.Map;

/**
 * Runs the blocks of a poly sheet in order, and runs a block first when another block's
 * formulas refer to it (name~A1), remembering who depends on whom.
 */
public abstract class BlockReferenceManager {
    /** Not yet executed. */
    protected static final int STATE_WAITING = 0;
    /** Being executed. */
    protected static final int STATE_RUNNING = 1;
    /** Executed. */
    protected static final int STATE_DONE = 2;

    /** The template blocks by name, in the sheet's order. */
    protected ListMap blockMap;
    /** The state of each block. */
    protected IntList blockStates;
    /** The executer of each block. */
    protected List executers;
    /** For each block, a flag per block it refers to. */
    protected List blockDependencies;
    /** What startExecution returned for each block (a Long). */
    protected List estimates;
    /** The block being executed. */
    protected int currentIndex;
    /** The parameters of the run. */
    protected Map parameterMap;

    protected abstract long estimateBlock(BlockExecuter blockExecuter);

    protected abstract void applyBlockResult(BlockExecuter result, long estimateRender);

    protected abstract String getBlockNameAt(List intervalLiterals, int nodeIndex);

    /**
     * Moves currentIndex to the next block not executed yet; false when all are done.
     */
    public boolean hasNextBlock() {
        if (blockMap == null) {
            return false;
        }
        // The scan restarts at 0 on every call, so blocks already run through a reference are
        // skipped here.
        for (int i = 0, len = blockMap.size(); i < len; i++) {
            if (blockStates.get(i) == STATE_WAITING) {
                currentIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Executes the current block: starts it, keeps its estimate and stores its result.
     */
    protected void executeBlock(BlockExecuter blockExecuter) {
        int index = currentIndex;
        // Marked running before estimating, so a reference back to this block while it runs does
        // not execute it a second time.
        blockStates.set(index, STATE_RUNNING);
        long estimate = estimateBlock(blockExecuter);
        estimates.set(index, Long.valueOf(estimate));
        // estimateBlock can run other blocks through resolveReferences, which moves currentIndex;
        // it is set back before the result is applied.
        currentIndex = index;
        applyBlockResult(blockExecuter, estimate);
        blockStates.set(index, STATE_DONE);
    }

    /**
     * Makes sure every block named in the literals (BlockIntervalLiterals; other entries are
     * skipped) is executed before the requester goes on. A block that is itself still running
     * (a reference loop) is left as it is.
     */
    public void resolveReferences(List intervalLiterals, BlockExecuter requester) {
        if (intervalLiterals == null || blockMap == null) {
            return;
        }
        // Kept because executing a referenced block moves currentIndex.
        int requesterIndex = currentIndex;
        for (int i = 0; i < intervalLiterals.size(); i++) {
            if (!(intervalLiterals.get(i) instanceof BlockIntervalLiteral)) {
                continue;
            }
            int index = indexOfBlock(getBlockNameAt(intervalLiterals, i));
            // A block referring to itself is neither flagged nor run.
            if (index < 0 || index == requesterIndex) {
                continue;
            }
            ((int[]) blockDependencies.get(requesterIndex))[index] = 1;
            // A running or finished block only gets the dependency flag.
            if (blockStates.get(index) == STATE_WAITING) {
                currentIndex = index;
                executeBlock((BlockExecuter) executers.get(index));
            }
        }
        currentIndex = requesterIndex;
    }

    /**
     * The index of the block of that name, or -1.
     */
    public int indexOfBlock(String name) {
        // blockMap must be set here; a null name gives -1.
        return name == null ? -1 : blockMap.indexOf(name);
    }
}
