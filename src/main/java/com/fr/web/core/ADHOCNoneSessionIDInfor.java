package com.fr.web.core;

import com.fr.data.TableDataSource;
import com.fr.stable.script.CalculatorProvider;

/**
 * The session of the ad hoc commands that work before any template is opened: it has no template,
 * no data sets and no variables.
 */
public class ADHOCNoneSessionIDInfor extends SessionIDInfor {

    private static final ADHOCNoneSessionIDInfor INSTANCE = new ADHOCNoneSessionIDInfor();

    private ADHOCNoneSessionIDInfor() {
        // Stamped once at class load; this one instance serves every ad hoc request.
        updateTime();
    }

    public static ADHOCNoneSessionIDInfor getInstance() {
        return INSTANCE;
    }

    public TableDataSource getTableDataSource() {
        return null;
    }

    protected Object resolveVariable(Object name, CalculatorProvider provider) {
        // Every variable resolves to null.
        return null;
    }
}
