package com.fr.main.headerfooter;

import com.fr.base.page.ReportHFProvider;

/**
 * The header or footer of a report page: the base of the concrete header and footer kinds.
 */
public abstract class ReportHF implements ReportHFProvider {

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
