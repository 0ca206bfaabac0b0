package com.fr.report.stable;

import com.fr.base.PaperSize;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;

/**
 * Constants of reports.
 */
public class ReportConstants {

    /**
     * Holds only constants and is never instantiated.
     */
    private ReportConstants() {
    }

    /**
     * The predefined papers: each {name, PaperSize}.
     */
    public static final Object[][] PaperSizeNameSizeArray = new Object[][]{
            {"Letter", new PaperSize(new INCH(8.5f), new INCH(11f))},
            {"Legal", new PaperSize(new INCH(8.5f), new INCH(14f))},
            {"Executive", new PaperSize(new INCH(7.25f), new INCH(10.5f))},
            {"A3", new PaperSize(new MM(297f), new MM(420f))},
            {"A4", new PaperSize(new MM(210f), new MM(297f))},
            {"A5", new PaperSize(new MM(148f), new MM(210f))},
            {"B4", new PaperSize(new MM(250f), new MM(353f))},
            {"B5", new PaperSize(new MM(176f), new MM(250f))},
            {"16K", new PaperSize(new MM(184f), new MM(260f))},
            {"32K", new PaperSize(new MM(130f), new MM(184f))}
    };
}
