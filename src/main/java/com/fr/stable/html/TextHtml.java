package com.fr.stable.html;

import java.io.PrintWriter;

/**
 * Text put into HTML as it is, without escaping: the content of a script, or markup made
 * elsewhere.
 */
public class TextHtml implements Html {
    private String text;

    public TextHtml(String text) {
        this.text = text;
    }

    public void writeHtml(PrintWriter writer) {
        // A null text writes nothing and reads as "", not "null".
        if (text != null) {
            writer.write(text);
        }
    }

    public String toHtml() {
        return text == null ? "" : text;
    }

    public String toString() {
        return toHtml();
    }
}
