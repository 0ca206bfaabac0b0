package com.fr.write;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

import java.awt.Rectangle;
import java.util.List;

/**
 * 可写入数据的报表元素.
 * 
 */
public interface DBWritable {
    /**
     * 附加指定的数据到表里，返回数据导出的扩展
     * 
     * @param tcr_s
     *            要写数据的起始单元
     * @param verAdjust
     *            当写入数据导致单元格扩展时，true为竖向扩展(报表块style为VERTICAL)，否则为横向扩展style为
     *            HORIZONTAL.
     * @param style
     *            报表块style
     * @exception WriteException
     *                写入出错, 抛出该异常
     */
    public AppendRowData appendData(ColumnRow tcr_s, boolean verAdjust, int style) throws WriteException;

    /**
     * 附加指定的数据到表里，返回数据导出的扩展 如果在配置模式,不进行后台计算与数据装载 不考虑合并单元格的情况
     * 
     * @param tcr_s
     *            要写数据的起始单元
     * @param verAdjust
     *            当写入数据导致单元格扩展时，true为竖向扩展(报表块style为VERTICAL)，否则为横向扩展style为
     *            HORIZONTAL.
     * @param style
     *            报表块style
     * @param isConfig
     *            是否为配置模式.
     * @exception WriteException
     *                写入出错, 抛出该异常
     */
    public AppendRowData simpleAppendData(ColumnRow tcr_s, boolean verAdjust, int style, boolean isConfig) throws WriteException;
    
    /**
     * 从指定位置开始删除数据
     * 
     * @param subColumnRow
     *            参考位置
     * @exception WriteException
     *                写入异常
     */
    public void simpleDeleteData(ColumnRow subColumnRow) throws WriteException;

    /**
     * 从指定位置开始删除数据
     * 
     * @param subColumnRow
     *            参考位置
     * @exception WriteException
     *                写入异常
     */
    public Rectangle deleteData(ColumnRow subColumnRow) throws WriteException;

    /**
     * 撤销删除数据
     * 
     * @param subColumnRow
     *            参考位置
     * @exception WriteException
     *                写入异常
     */
    public void unDeleteData(ColumnRow subColumnRow) throws WriteException;

    /**
     * 得到扩展格
     * 
     * @param orgClms
     *            原格子.
     * @param newClms
     *            新格子.
     * @return 扩展出的格子
     */
    public List getExtendedColumnRowList(ColumnRow[] orgClms, ColumnRow newClms);

    /**
     * 扩展后设置当前格子
     * 
     * @param changes
     *            可能更改的格子们
     * @param currentColumnRow
     *            当前格子
     * @param cal
     *            计算器
     * @param action
     *            对每行执行的动作
     * @throws Exception
     *             抛出可能的异常
     */
    public int setCurrentColumnRow(ColumnRow[] changes, ColumnRow currentColumnRow, Calculator cal, Action action) throws Exception;

    /**
     * 用cr解析crr
     * @param crr 区域
     * @param expandCR 参考格子
     * @return 解析后的crr
     */
    public Object resolveColumnRowRange(ColumnRowRange crr, ColumnRow expandCR);

    /**
     * 对行执行的动作
     * 
     */
    public interface Action {
        /**
         * 操作某一行
         * 
         * @param row
         *            行数
         * @param cal
         *            计算器
         * @throws Exception
         *             抛出异常
         */
        public void run(int row, Calculator cal) throws Exception;
    }
}
