package com.fr.fs.schedule.entry;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.platform.entry.Entry;

/**
 * An entry that opens a reportlet (a template under the reportlets folder).
 */
public class ReportletEntry extends Entry {
    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(ReportletEntry.class, "FR_T_REPORTLETENTRY");

    /**
     * New entries open their template for view (1).
     */
    private int showType = 1;
    /**
     * The parameters, as the JSON text of TransmitParameters.
     */
    private String transmitParameters;

    public ReportletEntry() {
    }

    /**
     * getReportletPath and getWebletPath return the same path.
     */
    public String getReportletPath() {
        return path;
    }

    /**
     * The path of the template the entry opens (as older entries named it).
     */
    public String getWebletPath() {
        return path;
    }

    /**
     * How the entry opens its template: 0 write, 1 view (the default), 2 analysis.
     */
    public int getShowType() {
        return showType;
    }

    /**
     * The parameters the entry passes to its template.
     */
    public TransmitParameters getTransmitParameters() {
        // Parsed from the stored JSON text on each call; the entry keeps only the text.
        return TransmitParameters.parseString(transmitParameters);
    }

    public ReportletEntry(long parentId, String displayName, String path, String description) {
        super(parentId, displayName, path, description);
    }

    public int getEntryType() {
        return REPORTLETENTRY;
    }

    public String createShowURL(String servletURL) {
        // Only the encoded path goes into the URL. showType and the parameters are not added to
        // it.
        return servletURL + "?reportlet=" + encode(path);
    }
}
