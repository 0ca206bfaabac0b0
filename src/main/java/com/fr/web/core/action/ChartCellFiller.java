package com.fr.web.core.action;

import org.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.expand.CellRelation;
import com.fr.script.Calculator;
import com.fr.web.core.ReportSessionIDInfor;

/**
 * Base for chart cell fillers. Both hooks are empty defaults for subclasses to override.
 */
public abstract class ChartCellFiller {

    /**
     * 创建计算环境
     *
     * @param sessionIDInfor  sessionIDInfor
     * @return Calculator
     */
    protected Calculator createCalculator(ReportSessionIDInfor sessionIDInfor){
        // Returns null unless overridden, so callers have to handle a missing calculator.
        return null;
    }

    /**
     * 填充JSON
     *
     * @param json            json对象
     * @param cal             计算环境
     * @param book            模版
     * @param relation        单元格关系
     * @param cellElement     单元格
     * @param chart           填充的对象
     * @throws Exception      抛异常
     */
    protected void fillCellJSON(JSONObject json, Calculator cal, FineBook book,
                                    CellRelation relation, CellElement cellElement, Object chart) throws Exception {

    }
}
