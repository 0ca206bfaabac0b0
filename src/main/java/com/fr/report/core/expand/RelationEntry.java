package com.fr.report.core.expand;

import java.util.ArrayList;
import java.util.List;

/**
 * What one place of the host's relation map holds: the expanded boxes of the place (the list
 * itself), its target cell and the formula cells that refer to it.
 */
public class RelationEntry extends ArrayList {

    /**
     * Set by SheetHost from the first box added for the place; later boxes do not change it.
     */
    private ExpandCell target;
    /**
     * Starts empty; addRelation only appends, so a cell added twice is listed twice.
     */
    private List relations = new ArrayList();

    /**
     * The cell the entry is about: the first expanded cell of the place.
     */
    public ExpandCell getTarget() {
        return target;
    }

    public void setTarget(ExpandCell target) {
        this.target = target;
    }

    /** The CellRelations of the formula cells referring to the target. */
    public List getRelations() {
        return relations;
    }

    public void addRelation(ExpandCell cell, int reportIndex) {
        relations.add(new CellRelation(cell, reportIndex));
    }
}
