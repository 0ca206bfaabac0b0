package com.fr.main.page;

import com.fr.main.result.AbstractResWorkBook;

import java.util.Map;

/**
 * The paged result of executing a template: one result sheet a template sheet; it can be written
 * out and read back as a book.
 */
public class PageRWorkBook extends AbstractResWorkBook implements PageWorkBook {

    /**
     * Holds no execute parameters, since null is passed on.
     */
    public PageRWorkBook() {
        super(null);
    }

    public PageRWorkBook(Map executeParamMap) {
        super(executeParamMap);
    }
}
