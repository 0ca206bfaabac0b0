package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.FSConfig;
import com.fr.print.OffsetIPRelativeAction;
import com.fr.print.PrinterOffsetAction;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.stable.web.core.Service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The printer offsets of the clients (op=fr_print_offset): stores them in the platform's database
 * (tables SET_PRINTER_OFFSET and OFFSET_IP_RELATIVE) and finds the offset a print of a session
 * uses.
 */
public class PrintOffsetCalculator implements Service {

    /**
     * Shared by all requests. It keeps no per-request state, and each database call opens its own
     * DAOSession.
     */
    private static final PrintOffsetCalculator INSTANCE = new PrintOffsetCalculator();

    /**
     * The submit is the only command of this op.
     */
    private static final ActionCMD[] CMDS = {new PrintOffsetSubmitAction()};

    /**
     * Each session maps both tables, so either bean can be stored or read.
     */
    private static final ObjectTableMapper[] MAPPERS = {
            PrinterOffsetAction.OBJECT_MAPPER, OffsetIPRelativeAction.OBJECT_MAPPER
    };

    public static PrintOffsetCalculator getInstance() {
        return INSTANCE;
    }

    public String actionOP() {
        return "fr_print_offset";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The cmd parameter picks the command from CMDS.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, CMDS);
    }

    /**
     * The offset (x, y in millimetres) for printing the session's template on its client: the
     * client's setting for the template, else its setting for all templates, else none.
     */
    public float[] calculateOffset(ReportSessionIDInfor session) {
        String ip = session.getRemoteAddress();
        String cptName = session.getWebTitle();
        PrinterOffsetAction finder = new PrinterOffsetAction();
        // A session without a client address has no offset. A null title is looked up as "". The
        // setting for this template comes first.
        List found = ip == null ? new ArrayList() : finder.getList(ip, cptName == null ? "" : cptName, "SINGLE", new StringPair2());
        // Falls back to the client's setting for all templates, stored under an empty name.
        if (found.isEmpty() && ip != null) {
            found = finder.getList(ip, "", "ALL", new StringPair2());
        }
        // Stays {0, 0}, meaning no shift, when nothing matches.
        float[] offset = new float[2];
        if (!found.isEmpty()) {
            // When several rows match, the first is used.
            PrinterOffsetAction action = (PrinterOffsetAction) found.get(0);
            offset[0] = parse(action.getOffset_X());
            offset[1] = parse(action.getOffset_Y());
        }
        return offset;
    }

    /**
     * A null or non-numeric stored value gives 0, so only that axis is left unshifted.
     */
    private static float parse(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A new DAOSession on each call. Nothing is cached between calls.
     */
    private DAOSession session() {
        return new DAOSession(FSConfig.getInstance().getDatabaseConnection(), MAPPERS);
    }

    /**
     * The stored beans of the class whose field has the value; none on a database error.
     */
    public List listByFieldValue(Class beanClass, String fieldName, String value) {
        // Errors are logged and an empty list returned, so callers cannot tell a failure from no
        // rows.
        try {
            return session().listByFieldValue(beanClass, fieldName, value);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new ArrayList();
        }
    }

    /**
     * Every stored bean of the class; none on a database error.
     */
    public List list(Class beanClass) {
        // Errors are logged and an empty list returned, the same as having no rows.
        try {
            return session().list(beanClass);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new ArrayList();
        }
    }

    /**
     * Deletes the stored beans that match every field (name to value) of the map.
     */
    public void deleteByFields(Class beanClass, Map fields) {
        try {
            DAOSession dao = session();
            // Matches the beans and deletes them in the same session. Errors are logged, and the
            // caller gets no sign.
            List beans = dao.listByFieldValues4MVFilter(beanClass, fields);
            for (Iterator it = beans.iterator(); it.hasNext(); ) {
                dao.delete(it.next());
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Stores the bean (updates its row, or inserts it when it has none).
     *
     * @return whether it was stored
     */
    public boolean saveOrUpdate(Object bean) {
        // False only when an exception was thrown and logged.
        try {
            session().saveOrUpdate(bean);
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Deletes the stored bean of the class with the id.
     *
     * @return whether there was one
     */
    public boolean deleteByPrimaryKey(Class beanClass, long id) {
        // False both when no such row exists and on an error.
        try {
            return session().deleteByPrimaryKey(beanClass, id);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }
}
