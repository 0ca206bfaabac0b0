package com.fr.stable.html;

import java.io.PrintWriter;

/**
 * A piece of HTML: a tag or text.
 */
public interface Html {

    /**
     * Writes this piece to the writer.
     */
    public void writeHtml(PrintWriter writer);

    /**
     * Returns this piece as a string.
     */
    public String toHtml();
}
