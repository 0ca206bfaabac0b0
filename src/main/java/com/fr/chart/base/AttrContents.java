package com.fr.chart.base;

/**
 * Constants of chart label contents.
 */
public interface AttrContents {

    /**
     * The separator between the lines of a label.
     */
    public static final String RelineSeparation = "\n";
}
