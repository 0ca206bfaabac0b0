package com.fr.report.core.expand;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.report.core.box.NeighbourElement;

import java.util.ArrayList;
import java.util.List;

/**
 * An expanded cell of a sheet executed for analysis: it knows its parent cells (its neighbours),
 * the cells expanded under it, its record group in its template cell's block and how many
 * filters hide it.
 */
public class AnalyPageCellElement extends PageCellElement implements AnalyCellElement, NeighbourElement {
    private static final long serialVersionUID = 1L;

    private AnalyPageCellElement leftNE;
    private AnalyPageCellElement upNE;
    /** the cells whose left or up parent this cell is */
    private List sons = new ArrayList();
    private int flState;
    private boolean selfFilter;
    private Object presentValue;

    AnalyPageCellElement(Object value, CellBody report) {
        super(value, report);
    }

    /**
     * Keeps the parent cells as neighbours and joins this cell to their sons.
     */
    public void setParents(CellLink leftParent, CellLink upParent) {
        super.setParents(leftParent, upParent);
        // A parent that is not an analysis cell becomes a null neighbour, so such cells group as
        // if they had no parent.
        leftNE = leftParent instanceof AnalyPageCellElement ? (AnalyPageCellElement) leftParent : null;
        upNE = upParent instanceof AnalyPageCellElement ? (AnalyPageCellElement) upParent : null;
        // The contains checks keep a repeated setParents call from listing the same son twice.
        if (leftNE != null && !leftNE.sons.contains(this)) {
            leftNE.sons.add(this);
        }
        if (upNE != null && !upNE.sons.contains(this)) {
            upNE.sons.add(this);
        }
    }

    public NeighbourElement getLeftNE() {
        return leftNE;
    }

    public NeighbourElement getUpNE() {
        return upNE;
    }

    /**
     * The record group of this cell in its template cell's block; null when the body is not an
     * analysis body.
     */
    public BoxElement getBoxElement() {
        // Null also when the block's groups were built before this cell joined the body.
        return getReport() instanceof AnalyCellBody ? ((AnalyCellBody) getReport()).getBlock().groupOf(this) : null;
    }

    public int getSonBoxCESize() {
        return sons.size();
    }

    public AnalyCellElement getSonBoxCE(int i) {
        // Sons are held in the order their setParents calls ran. The index must be from 0 to
        // getSonBoxCESize() - 1.
        return (AnalyCellElement) sons.get(i);
    }

    public int getFlState() {
        return flState;
    }

    public void setFlState(int flState) {
        this.flState = flState;
    }

    public boolean isSelfFilter() {
        return selfFilter;
    }

    public void setSelfFilter(boolean selfFilter) {
        this.selfFilter = selfFilter;
    }

    public Widget getWidget() {
        // Widget and present live in the optional attributes, not in fields of this class.
        return (Widget) optionalAttributes.get(TemplateCellElementAttribute.WIDGET);
    }

    public void setWidget(Widget widget) {
        putAttr(TemplateCellElementAttribute.WIDGET, widget);
    }

    public Present getPresent() {
        return (Present) optionalAttributes.get(TemplateCellElementAttribute.PRESENT);
    }

    public void setPresent(Present present) {
        putAttr(TemplateCellElementAttribute.PRESENT, present);
    }

    public Object getPresentValue() {
        return presentValue;
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }
}
