/*
 * Resolves formula names against one row of a DataModel: "$$$" gives the current value, and
 * cell-like names or column indexes give that row's value in the matching column. Column names are
 * matched case-insensitively through a map that is built on first use.
 */
package com.fr.data;

import com.fr.data.core.DataUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.parser.AtomColumnIndex;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.HashMap;
import java.util.Map;

/**
 * represent the cursor row
 */
public class SingleRowNameSpace extends AbstractNameSpace {
    private DataModel resultSet;
    private int rowIndex;
    private Object currentValue;

    private transient Map columnNameIndexMap = null;

    public SingleRowNameSpace(DataModel resultSet, int rowIndex, Object currentValue){
        this.resultSet=resultSet;
        this.rowIndex = rowIndex;
        this.currentValue = currentValue;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * 返回变量在当前行对应的值
     */
    public Object getVariable(Object ky, CalculatorProvider cp) {
        // The "$$$" check comes first, so it gives the current value even when there is no model
        // or row.
        if("$$$".equals(ky)){//当前值
            return currentValue;
        }

        if(ky instanceof ColumnRowRange){//D4的情况或B3的情况
            ky = ((ColumnRowRange) ky).toString();
            // Only a plain letters-then-digits reference such as "B3" goes on and is looked up as
            // a column name; ranges give null.
            if (!((String)ky).matches("^[a-zA-Z]+\\d+$")) {
                return null;
            }
        }

        // A null model or a negative row index gives null for every name except "$$$".
        if ((ky instanceof String || ky instanceof AtomColumnIndex) && resultSet != null && rowIndex >= 0) {//只有单元格才有
            int col = getColumnIndex(ky);
            return DataUtils.getTableDataValue(resultSet, rowIndex, col);
        }
        return null;
    }

    private int getColumnIndex(Object ky){
        if(ky instanceof AtomColumnIndex) {
            // AtomColumnIndex is 1-based, so index 1 maps to column 0.
            return ((AtomColumnIndex)ky).getIndex() - 1;
        }else {
            // Built once and never rebuilt; if reading the columns fails, the map stays partial
            // and lookups miss.
            if(columnNameIndexMap == null){
                columnNameIndexMap = new HashMap();
                try {
                    int columnCount = resultSet.getColumnCount();
                    for(int i = 0 ; i < columnCount; i++){
                        String columnName = resultSet.getColumnName(i).toUpperCase();
                        Integer index = new Integer(i);
                        // Duplicate names overwrite earlier ones, so the last such column wins.
                        columnNameIndexMap.put(columnName, index);
                        //----“标题 1”与“标题1”是视为同一个东西
                        columnNameIndexMap.put(columnName.replaceAll(" ", ""), index);
                    }
                } catch (TableDataException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
            String colName = ((String)ky).toUpperCase();
            Integer i = (Integer)columnNameIndexMap.get(colName);
            // Example: column "Title 1" is stored as "TITLE 1" and "TITLE1"; "$title1" misses as
            // "$TITLE1" and then matches "TITLE1".
            if(i == null && colName.startsWith("$")) {//同时有着$的也等价
                i = (Integer)columnNameIndexMap.get(colName.substring(1));
            }
            // An unknown name gives Integer.MIN_VALUE as the column passed to DataUtils.
            return i == null ? Integer.MIN_VALUE : i.intValue();
        }
    }
}
