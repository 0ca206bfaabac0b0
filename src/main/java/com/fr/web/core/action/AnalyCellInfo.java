/*
 * Holds an analysis cell element together with an untyped list and two FT values, a primary and a
 * secondary, as a plain value carrier with getters and setters.
 */
package com.fr.web.core.action;

import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.FT;

import java.util.List;

/**
 * 分析单元格的相关信息。
 */
public class AnalyCellInfo {
    private AnalyCellElement cellElement;
    private List list;
    private FT primaryFt;
    private FT secondaryFt;

    public AnalyCellInfo(AnalyCellElement cellElement, List list, FT primaryFt, FT secondaryFt) {
        setCellElement(cellElement);
        setList(list);
        setPrimaryFt(primaryFt);
        setSecondaryFt(secondaryFt);
    }

    public AnalyCellElement getCellElement() {
        return this.cellElement;
    }

    /**
     * The cell element can be set only through the constructor, while the list and both FT values
     * stay replaceable through public setters.
     */
    private void setCellElement(AnalyCellElement cellElement) {
        this.cellElement = cellElement;
    }

    public void setSecondaryFt(FT secondaryFt) {
        this.secondaryFt = secondaryFt;
    }


    public FT getSecondaryFt() {
        return this.secondaryFt;
    }


    public void setPrimaryFt(FT primaryFt) {
        this.primaryFt = primaryFt;
    }


    public FT getPrimaryFt() {
        return this.primaryFt;
    }


    public void setList(List list) {
        this.list = list;
    }


    public List getList() {
        return this.list;
    }
}
