package com.fr.bi.fs;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.dao.DAOBean;

import java.sql.Types;

/**
 * An analysis (BI) report that a user saved; its owner may share it with others.
 */
public class BIReportNode extends DAOBean {
    /**
     * Maps the node onto FR_T_BIREPORTNODE with id as the primary key. The column names userid and
     * reportname match the field names.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(BIReportNode.class, new Table("FR_T_BIREPORTNODE"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("userid", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("reportname", Types.VARCHAR, new ColumnSize(255))});
    /**
     * Who may see which user's report: rows of template id and user id.
     */
    public static final ObjectTableMapper SHARED_TABLE_MAPPER = new ObjectTableMapper(Shared.class, new Table("FR_T_BISHAREDREPORT"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("templateid", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("userid", Types.BIGINT, new ColumnSize(10))});

    /**
     * Stays -1 until an owner is given; the no-argument constructor leaves it so.
     */
    private long userid = -1;
    private String reportname;

    public BIReportNode() {
    }

    public BIReportNode(long userid, String reportname) {
        this.userid = userid;
        this.reportname = reportname;
    }

    public long getUserid() {
        return userid;
    }

    public String getReportname() {
        return reportname;
    }

    /**
     * A report shared with a user.
     */
    public static class Shared extends DAOBean {
        /**
         * templateid names the shared report and userid the user who may see it, as one row of
         * FR_T_BISHAREDREPORT.
         */
        private long templateid;
        private long userid;

        public Shared() {
        }

        public Shared(long templateid, long userid) {
            this.templateid = templateid;
            this.userid = userid;
        }

        public long getTemplateid() {
            return templateid;
        }
    }
}
