package com.fr.main.result;

import com.fr.base.page.PageSetChainProvider;
import com.fr.main.FineBook;
import com.fr.report.ResultReport;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.List;
import java.util.Map;

/**
 * A workbook of computed sheets; writeCommonXML writes the workbook with every sheet in the common
 * page sheet form plus the execute parameters.
 */
public interface ResultWorkBook extends FineBook {
    /**
     * 获取第几张sheet
     *
     * @param i 返回第i张sheet的结果
     * @return 第i张sheet的结果
     */
    ResultReport getResultReport(int i);

    /**
     * 工作簿PS生成
     *
     * @param paperSettingList 打印的参数的List
     * @return PS
     */
    PageSetChainProvider generateReportPageSet(List paperSettingList);

    /**
     * 得到执行模板过程给手工添加的参数Map
     *
     * @return 返回执行时手工添加的参数Map
     */
    Map getExecuteParameters();

    void writeCommonXML(XMLPrintWriter writer);
}
