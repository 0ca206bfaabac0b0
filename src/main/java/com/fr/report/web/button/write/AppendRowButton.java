package com.fr.report.web.button.write;

/**
 * The cell button that appends a copy of the row of its fixed cell.
 */
public class AppendRowButton extends RowButton {

    public AppendRowButton() {
        super("Append Row");
    }

    /**
     * This type name is sent with the config and separates it from DeleteRowButton.
     */
    public String getXType() {
        return "appendrow";
    }
}
