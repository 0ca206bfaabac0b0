/*
 * Stores printer offset settings as rows of SET_PRINTER_OFFSET. Each row ties an IP, a template
 * name and a type sign to X and Y offsets kept as strings. All persistence goes through the
 * PrintOffsetCalculator singleton, using OBJECT_MAPPER to map fields to columns. getList first
 * looks for rows of the given IP. If there are none, it follows OffsetIPRelativeAction link
 * records whose CHILDIP is that IP to the rows named by their mother ids, and writes the matched
 * row's IP into the given pair. removeSetting deletes the matching rows, then deletes the link
 * records that connect the IP to linked rows.
 */
package com.fr.print;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.web.core.action.PrintOffsetCalculator;
import com.fr.web.core.action.StringPair2;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrinterOffsetAction {
    public static final String TABLE_NAME = "SET_PRINTER_OFFSET";

    private long id = -1;
    /**
     * The string fields start out holding their own column names until a constructor or the mapper
     * sets them.
     */
    private String IP = "IP";
    private String CPTNAME = "CPTNAME";
    private String OFFSET_X = "OFFSET_X";
    private String OFFSET_Y = "OFFSET_Y";
    private String I_SIGN = "I_SIGN";   //类型标志
    /**
     * The first argument of each mapper names a field of this class; id is the integer primary
     * key, and the other columns are VARCHAR with the sizes shown.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PrinterOffsetAction.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false,
                            true),
                    new CommonFieldColumnMapper("IP", Types.VARCHAR, "IP",
                            new ColumnSize(20),
                            true),
                    new CommonFieldColumnMapper("CPTNAME", Types.VARCHAR, "CPTNAME",
                            new ColumnSize(50),
                            true),
                    new CommonFieldColumnMapper("OFFSET_X", Types.VARCHAR, "OFFSET_X",
                            new ColumnSize(50),
                            true),
                    new CommonFieldColumnMapper("OFFSET_Y", Types.VARCHAR, "OFFSET_Y",
                            new ColumnSize(50),
                            true),
                    new CommonFieldColumnMapper("I_SIGN", Types.VARCHAR, "I_SIGN",
                            new ColumnSize(10),
                            true),
            });


    /**
     * Leaves id at -1 and every string field at its default.
     */
    public PrinterOffsetAction() {

    }

    /**
     * p_offset needs at least two elements: index 0 becomes OFFSET_X and index 1 becomes OFFSET_Y,
     * stored as text, so 1.5f becomes "1.5".
     */
    public PrinterOffsetAction(String ip, float[] p_offset, String cptName, String i_sign) {
        this.IP = ip;
        this.CPTNAME = cptName;
        this.OFFSET_X = String.valueOf(p_offset[0]);
        this.OFFSET_Y = String.valueOf(p_offset[1]);
        this.I_SIGN = i_sign;
    }

    /**
     * The other fields are set first, then the id, which otherwise stays -1.
     */
    public PrinterOffsetAction(long id, String ip, float[] p_offset, String cptName, String i_sign) {
        this(ip, p_offset, cptName, i_sign);
        this.id = id;
    }

    public List listByFieldValue(String fieldName, String fieldValue) {
        return PrintOffsetCalculator.getInstance().listByFieldValue(PrinterOffsetAction.class, fieldName, fieldValue) ;
    }

    public List listDistinctIP(String ip, String iSign) {
        // Loads every stored row, then keeps those whose sign equals iSign and whose IP differs
        // from ip.
        List data_list = PrintOffsetCalculator.getInstance().list(PrinterOffsetAction.class) ;
        List tempList = new ArrayList() ;
        //过滤ip、i_sign相同的偏移量配置信息
        for (Iterator it = data_list.iterator(); it.hasNext(); ) {
            PrinterOffsetAction printerOffsetAction = (PrinterOffsetAction) it.next() ;
            if (printerOffsetAction.getI_Sign().equals(iSign) && !printerOffsetAction.getIP().equals(ip)) {
                tempList.add(printerOffsetAction) ;
            }
        }
        return tempList ;
    }

    public void deleteByMap(Map fieldsMap) {
        PrintOffsetCalculator.getInstance().deleteByFields(PrinterOffsetAction.class, fieldsMap);
    }

    public List getList(String ip, String cptName, String i_sign, StringPair2 pair) {
        // Rows for the IP are fetched first, then filtered by template name and sign; pair.second
        // ends up holding the IP of the last match, so pair must not be null when a match exists.
        List data_list = listByFieldValue("IP", ip) ;
        List tempList = new ArrayList() ;
        //过滤相同ip、cptName、i_sign的偏移量配置信息
        for (Iterator it = data_list.iterator(); it.hasNext();) {
            PrinterOffsetAction printerOffsetAction = (PrinterOffsetAction) it.next() ;
            if (cptName.equals(printerOffsetAction.getCptName()) && i_sign.equals(printerOffsetAction.getI_Sign())) {
                tempList.add(printerOffsetAction) ;
                pair.second = printerOffsetAction.getIP() ; //联动的ip地址
            }
        }

        //若当前ip未配置则寻找上级对其进行控制的ip的配置信息
        if (!tempList.isEmpty()) {
            return tempList ;
        }
        return getRelativeList(ip, cptName, i_sign, pair);
    }

    public boolean insertOrUpdate(Object action){
        return PrintOffsetCalculator.getInstance().saveOrUpdate(action);
    }
    /**
     * 由当前ip获取上级控制其的ip
     */
    public List getRelativeList(String ip, String cptName, String i_sign, StringPair2 pair) {
        // Mother ids are held as strings, so row ids are compared through String.valueOf below.
        List extent_id_list = getRelativeIdList(ip) ;//根据ip地址获取id列表
        List data_list = listByFieldValue("CPTNAME", cptName) ;
        List resultList = new ArrayList() ;
        //获取相同id，cptName，i_sign的偏移配置信息
        for (Iterator it = data_list.iterator(); it.hasNext();) {
            PrinterOffsetAction printerOffsetAction = (PrinterOffsetAction) it.next() ;
            if (extent_id_list.contains(String.valueOf(printerOffsetAction.getId())) && i_sign.equals(printerOffsetAction.getI_Sign())) {
                resultList.add(printerOffsetAction) ;
                // pair may be null, as removeLinkSetting passes it.
                if (pair != null) {
                    pair.second = printerOffsetAction.getIP(); //联动的ip地址
                }
            }
        }

        return resultList ;
    }

    //移除当前配置ip联动的配置信息
    public void removeSetting(Map fieldsMap) {
        // The IP's own rows are deleted first; then the link records are deleted, found through
        // linked rows that still exist.
        deleteByMap(fieldsMap) ; //do the remove act

        removeLinkSetting(fieldsMap) ; //do the remove act
    }

    //删除级联的配置信息
    public void removeLinkSetting(Map fieldsMap) {
        //移除当前ip与文件的联动
        List data_list = getRelativeList((String) fieldsMap.get("IP"), (String) fieldsMap.get("CPTNAME"),
                (String) fieldsMap.get("I_SIGN"), null) ;
        PrinterOffsetAction printerOffsetAction = new PrinterOffsetAction() ;
        for (Iterator it = data_list.iterator(); it.hasNext();) {
            printerOffsetAction = (PrinterOffsetAction) it.next() ;
            // Link records between this linked row and the removed IP are deleted by primary key.
            List ipRelativeList = new OffsetIPRelativeAction().getRelativeList(printerOffsetAction.getId(), (String) fieldsMap.get("IP")) ;
            for (Iterator itt = ipRelativeList.iterator(); itt.hasNext();) {
                OffsetIPRelativeAction obj = (OffsetIPRelativeAction) itt.next() ;
                PrintOffsetCalculator.getInstance().deleteByPrimaryKey(OffsetIPRelativeAction.class, obj.getId());
            }
        }
    }

    //由ip地址获取extent_id_list
    private List getRelativeIdList(String ip) {
        //由ip地址获取extentId列表
        List extentClassList = getRelativeIPClassList(ip) ;
        List idList = new ArrayList() ;

        for (Iterator it = extentClassList.iterator(); it.hasNext();) {
            OffsetIPRelativeAction obj = (OffsetIPRelativeAction) it.next();
            // Each link record whose child IP matched contributes its mother id.
            idList.add(String.valueOf(obj.getMotherId())) ;
        }

        return idList ;
    }

	private List getRelativeIPClassList(String ip) {
		// Link records whose CHILDIP column equals ip.
		return PrintOffsetCalculator.getInstance().listByFieldValue(OffsetIPRelativeAction.class,
				"CHILDIP", ip);
	}

    public long getId() {
        return id;
    }

    public String getIP() {
        return IP;
    }

    public String getCptName() {
        return CPTNAME;
    }

    public String getOffset_X() {
        return OFFSET_X;
    }
    public String getOffset_Y() {
        return OFFSET_Y;
    }
    public String getI_Sign() {
        return I_SIGN;
    }

    public void setId(long id) {
        this.id = id;
    }

}
