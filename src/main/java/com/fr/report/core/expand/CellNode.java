package com.fr.report.core.expand;

import com.fr.report.cell.TemplateCellElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A template cell in its expansion chain: the parent cell it expands with (predecessor), its last
 * son (successor) and all its sons.
 */
public class CellNode {

    public TemplateCellElement cell;
    public CellNode predecessor;
    public CellNode successor;
    public List sons = new ArrayList();

    public CellNode(TemplateCellElement cell) {
        this.cell = cell;
    }

    /**
     * Makes son follow this node in the chain.
     */
    public void addSon(CellNode son) {
        sons.add(son);
        son.predecessor = this;
        successor = son;
    }
}
