package com.fr.report.core.expand;

import com.fr.report.cell.TemplateCellElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A template cell in its expansion chain, which runs from the lowest cell up: its sons are the
 * parent cells it expands with (the last one its successor), its predecessor the cell expanding
 * with it.
 */
public class CellNode {

    public TemplateCellElement cell;
    public CellNode predecessor;
    public CellNode successor;
    /**
     * A raw list of CellNodes; addSon also points each son's predecessor back at this node.
     */
    public List sons = new ArrayList();

    public CellNode(TemplateCellElement cell) {
        this.cell = cell;
    }

    /**
     * Makes son (a parent cell) follow this node in the chain.
     */
    public void addSon(CellNode son) {
        sons.add(son);
        son.predecessor = this;
        // Each added son becomes the successor, so a node with several sons keeps only the last
        // one added as its successor.
        successor = son;
    }
}
