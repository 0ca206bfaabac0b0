package com.fr.fs.dao;

import com.fr.fs.FSConfig;
import com.fr.fs.schedule.entry.ReportletEntry;

/**
 * Reads the platform's stored reportlet entries.
 */
public class ReportletEntryDAO {

    /**
     * Created when the class loads. The private constructor keeps this the only instance.
     */
    private static ReportletEntryDAO dao = new ReportletEntryDAO();

    public static ReportletEntryDAO getInstance() {
        return dao;
    }

    private ReportletEntryDAO() {
    }

    /**
     * The reportlet entry of the id, or null.
     */
    public ReportletEntry findByID(long id) throws Exception {
        // Negative ids give null without opening a session.
        return id < 0 ? null : (ReportletEntry) FSConfig.getInstance().createSession().load(ReportletEntry.class, id);
    }
}
