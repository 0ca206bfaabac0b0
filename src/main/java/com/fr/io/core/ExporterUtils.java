package com.fr.io.core;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.report.elementcase.ElementGetter;

/**
 * Helpers of the exporters.
 */
public class ExporterUtils {

    private ExporterUtils() {
    }

    /**
     * The clipped page of a report page that holds its cells (the first one that is a part of an
     * element case), or its default page when none is.
     */
    public static ClippedPageProvider support(ReportPageProvider page) {
        ClippedPageProvider[] pages = page.getPages();
        // A null page array counts as empty. The first element-case page wins, and any later ones
        // are not looked at.
        for (int i = 0; pages != null && i < pages.length; i++) {
            if (pages[i] instanceof ElementGetter) {
                return pages[i];
            }
        }
        return page.getDefaultPage();
    }
}
