package com.fr.report.cell.cellattr.core.attribute;

/**
 * The optional attribute keys of a template cell.
 */
public class TemplateCellElementAttribute extends CellElementAttribute {
    /**
     * Each name equals the XML_TAG of its attribute class, e.g. "Expand" for CellExpandAttr. Names
     * must stay unique, since keys compare by name.
     */
    public static final TemplateCellElementAttribute NAME_HYPERLINK = new TemplateCellElementAttribute("NameHyperlinkGroup");
    public static final TemplateCellElementAttribute GUI = new TemplateCellElementAttribute("CellGUIAttr");
    public static final TemplateCellElementAttribute PAGE = new TemplateCellElementAttribute("CellPageAttr");
    public static final TemplateCellElementAttribute WIDGET = new TemplateCellElementAttribute("Widget");
    public static final TemplateCellElementAttribute EXPAND = new TemplateCellElementAttribute("Expand");
    public static final TemplateCellElementAttribute INSERT_POLICY = new TemplateCellElementAttribute("CellInsertPolicy");
    public static final TemplateCellElementAttribute PRESENT = new TemplateCellElementAttribute("Present");

    /**
     * Protected, so new keys are made only here or in subclasses.
     */
    protected TemplateCellElementAttribute(String name) {
        super(name);
    }
}
