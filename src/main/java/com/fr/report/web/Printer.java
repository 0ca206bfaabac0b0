package com.fr.report.web;

/**
 * The server printers a template may be printed on.
 */
public class Printer implements Cloneable {
    private String[] printers = new String[0];

    public Printer() {
    }

    /**
     * The names of the printers, never null.
     */
    public String[] getPrinters() {
        return printers;
    }

    public void setPrinters(String[] printers) {
        // A null argument becomes an empty array, which keeps getPrinters from ever returning
        // null.
        this.printers = printers == null ? new String[0] : printers;
    }

    public Object clone() throws CloneNotSupportedException {
        Printer p = (Printer) super.clone();
        // The array is copied so that writing into the clone's array leaves the original's names
        // unchanged.
        p.printers = (String[]) printers.clone();
        return p;
    }
}
