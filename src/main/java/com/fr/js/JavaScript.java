package com.fr.js;

import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * A script run in the browser when a cell, float element or chart is clicked (a hyperlink). It
 * writes itself as a JavaScript element with its class, and is read back by that class.
 */
public interface JavaScript extends XMLable, Serializable {

    /**
     * The script's browser code for the page of the repository.
     */
    public String createJS(Repository repo);
}
