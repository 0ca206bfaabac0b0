/*
 * Maps rows of the OFFSET_IP_RELATIVE table to objects holding a row id, a mother id and a child
 * IP through the static ObjectTableMapper. getRelativeList fetches all stored rows sharing a
 * mother id through the PrintOffsetCalculator singleton, then keeps only those whose child IP is
 * equal to the one asked for. The getters and setters read and write the three fields that the
 * mapper binds to columns.
 */
package com.fr.print;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.web.core.action.PrintOffsetCalculator;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印偏移量与IP亲属
 */
public class OffsetIPRelativeAction {
    public static final String TABLE_NAME = "OFFSET_IP_RELATIVE";
    /**
     * 主键ID
     */
    private long id = -1L;

    /**
     * 母亲ID
     */
    private long MOTHERID = -1L;

    /**
     * 亲属孩子IP
     */
    private String CHILDIP = "CHILDIP";

    /**
     * Each mapper's first string matches a private field name here, and the INTEGER and VARCHAR
     * column types pair with the long and String fields, so renaming a field means changing its
     * mapper string as well.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(com.fr.print.OffsetIPRelativeAction.class,
            new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("MOTHERID", Types.INTEGER, "MOTHERID", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("CHILDIP", Types.VARCHAR, "CHILDIP", new ColumnSize(20), true)
            });

    //无参构造函数
    public OffsetIPRelativeAction() {

    }

    //构造函数
    public OffsetIPRelativeAction(long id, long MOTHERID, String CHILDIP) {
        // The no-argument constructor leaves id and MOTHERID at -1 and CHILDIP at the literal
        // "CHILDIP"; this one replaces all three.
        this.id = id;
        this.MOTHERID = MOTHERID;
        this.CHILDIP = CHILDIP;
    }

    /**
     * 获取指定母亲下指定IP的亲属
     * @param _id 母亲ID
     * @param _childIP 孩子IP
     * @return 同一个母亲所生的IP相同的孩子们
     */
    public List getRelativeList(long _id, String _childIP) {
        // 获得相同母亲的孩子
        List result = PrintOffsetCalculator.getInstance().listByFieldValue(com.fr.print.OffsetIPRelativeAction.class, "MOTHERID", String.valueOf(_id));
        // A fresh list is built so the lookup result is not changed; if no row matches, an empty
        // list comes back.
        List matches = new ArrayList();
        for (int i = 0; i < result.size(); i++) {
            // The cast relies on every object in the lookup result being of this class, since the
            // lookup was asked for this class.
            com.fr.print.OffsetIPRelativeAction relative = (com.fr.print.OffsetIPRelativeAction) result.get(i);
            // equals is called on the stored IP, so a null _childIP matches nothing, while a
            // stored row with a null IP would throw; for stored IPs "a", "b", "a" and _childIP
            // "a", two rows are kept.
            if (relative.getChildIP().equals(_childIP)) {
                matches.add(result.get(i));
            }
        }
        return matches;
    }

    /**
     * 获得ID
     * @return ID
     */
    public long getId() {
        return this.id;
    }

    /**
     * 获得母亲ID
     * @return 母亲ID
     */
    public long getMotherId() {
        return this.MOTHERID;
    }

    /**
     * 获得孩子IP
     * @return 孩子IP
     */
    public String getChildIP() {
        return this.CHILDIP;
    }

    /**
     * 设置ID
     * @param id id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 设置母亲的ID
     * @param motherId 母亲的ID
     */
    public void setMotherId(long motherId) {
        this.MOTHERID = motherId;
    }

    /**
     * 设置孩子IP
     * @param childIP 孩子IP
     */
    public void setChildIP(String childIP) {
        this.CHILDIP = childIP;
    }
}
