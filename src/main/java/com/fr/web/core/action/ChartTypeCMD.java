/*
 * Writes the browser's chart type list. The JSON of the first five chart names is rendered as a
 * template against a calculator that carries the locale, and the result is printed to the
 * response.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.chart.BaseChartGetter;
import com.fr.base.chart.BaseChartNameInt;
import org.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartTypeCMD extends ActionNoSessionCMD {
    //目前最多显示5个
    private static final int MAX_CHART_COUNT = 5;

    public String getCMD() {
        return "ac_chart_type";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONArray type_array = new JSONArray();
        BaseChartNameInt[] names = BaseChartGetter.getStaticAllChartNames4Browser();
        Calculator c = Calculator.createCalculator();
        // Falls back to the context locale when there is no request, so the template still has a
        // locale to render with.
        c.set("__locale__", req == null ? FRContext.getLocale() : req.getLocale());
        for (int i = 0; i < names.length; i++) {
            // With eight chart names, only indexes 0 to 4 are sent.
            if( i >= MAX_CHART_COUNT) {
                break;
            }
            type_array.put(names[i].createJSON());
        }
        writer.print(TemplateUtils.render(type_array.toString(), c));
        writer.flush();
        writer.close();
    }

}
