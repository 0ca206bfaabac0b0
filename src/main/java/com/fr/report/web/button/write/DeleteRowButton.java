package com.fr.report.web.button.write;

/**
 * The cell button that deletes the row of its fixed cell.
 */
public class DeleteRowButton extends RowButton {

    public DeleteRowButton() {
        super("Delete Row");
    }

    /**
     * This type name is sent with the config and separates it from AppendRowButton.
     */
    public String getXType() {
        return "deleterow";
    }
}
