package com.fr.report.web.button.form;

import com.fr.form.ui.Button;

/**
 * The cell button that opens or closes the rows of a tree node.
 */
public class TreeNodeToogleButton extends Button {

    /**
     * No text is passed, unlike the toolbar buttons, which all pass a label.
     */
    public TreeNodeToogleButton() {
    }

    /**
     * This type name is sent with the widget's config and marks it as the tree-node toggle.
     */
    public String getXType() {
        return "treenode";
    }
}
