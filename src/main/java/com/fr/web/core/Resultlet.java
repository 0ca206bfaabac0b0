package com.fr.web.core;

import com.fr.stable.web.Weblet;

/**
 * A weblet that shows a book already executed, not a template.
 */
public interface Resultlet extends Weblet {
}
