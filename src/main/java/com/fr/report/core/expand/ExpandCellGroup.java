package com.fr.report.core.expand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The expanded cells that one record of an expanding cell made in one direction (its own cell
 * and the cells of its band); they move together, as one block.
 */
public class ExpandCellGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Raw list of ExpandCells; addExpandCell does not check for duplicates.
     */
    private List expandCells = new ArrayList();

    /**
     * Adds a cell to the group; a null cell is ignored.
     */
    public void addExpandCell(ExpandCell cell) {
        if (cell != null) {
            expandCells.add(cell);
        }
    }

    /**
     * The cells of the group in the order they were added.
     */
    public List getExpandCells() {
        // The group's own list: changing it changes the group.
        return expandCells;
    }
}
