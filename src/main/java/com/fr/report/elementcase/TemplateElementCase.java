package com.fr.report.elementcase;

import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;

/**
 * The element case of a template: its cells are TemplateCellElements.
 */
public interface TemplateElementCase extends ElementCase {

    /**
     * The same place as getCellElement, typed as a template cell.
     */
    TemplateCellElement getTemplateCellElement(int column, int row);

    void addCellElement(TemplateCellElement cellElement);

    /**
     * The one-argument form leaves the choice on an occupied place to the implementation.
     */
    void addCellElement(TemplateCellElement cellElement, boolean override);

    /**
     * Removal by place hands back the cell; removal by element gives only a flag.
     */
    TemplateCellElement removeTemplateCellElement(int column, int row);

    boolean removeCellElement(TemplateCellElement cellElement);

    void addFloatElement(FloatElement floatElement);

    boolean removeFloatElement(String name);

    void insertRow(int rowIndex);

    void removeRow(int rowIndex);

    void insertColumn(int columnIndex);

    void removeColumn(int columnIndex);
}
