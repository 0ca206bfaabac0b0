package com.fr.io;

import com.fr.main.result.ResultWorkBook;

import java.util.Map;

/**
 * Keeps a result workbook that was edited on the web (the default one, or one named in the
 * server's settings).
 */
public interface ResultSaver {

    /**
     * Saves the common part of the result (its cell values) under the title.
     */
    public void saveCommon(ResultWorkBook book, String title, Map parameters) throws Exception;

    /**
     * Saves the whole result under the title.
     */
    public void saveAll(ResultWorkBook book, String title, Map parameters) throws Exception;
}
