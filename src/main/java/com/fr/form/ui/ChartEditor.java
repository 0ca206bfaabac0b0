package com.fr.form.ui;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.data.TableDataSource;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.action.ReportSessionRegistry;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chart of a form: a chart collection over the data sets of the form (or the server's),
 * written as a ChartCollection element.
 */
public class ChartEditor extends BaseChartEditor {
    private ChartCollection chartCollection = new ChartCollection();

    public void setChartCollection(ChartCollection chartCollection) {
        this.chartCollection = chartCollection;
    }

    public String getXType() {
        return "chart";
    }

    /**
     * The config of the chart computed with the session's parameters over its data sets.
     */
    public JSONObject createJSONConfig2Show(int width, int height, Repository repository) throws JSONException {
        // A new calculator on each call, holding this request's report parameters.
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(repository.getReportParameterMap()));
        SessionIDInfor session = ReportSessionRegistry.getSessionIDInfor(repository.getSessionID());
        // The chart reads the data sets held by the request's session.
        calculator.setAttribute(TableDataSource.class, session.getTableDataSource());
        // a collection of no chart has no painter
        BaseChartPainter painter = chartCollection.createChartPainterJustTableDataAndDealFormual(calculator, width, height);
        if (painter == null) {
            return new JSONObject();
        }
        // named by the widget, so that writer_out_html and change_selected find its parts
        painter.setID(getWidgetName());
        return painter.createJSONConfig(repository, width, height);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "ChartCollection".equals(reader.getTagName())) {
            // The collection read replaces the current one.
            chartCollection = (ChartCollection) reader.readXMLObject(new ChartCollection());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The ChartCollection element is always written, wrapping the collection's own XML.
        writer.startTAG("ChartCollection");
        chartCollection.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ChartEditor cloned = (ChartEditor) super.clone();
        // The collection is cloned too, so the copy's chart can change without touching this one.
        cloned.chartCollection = (ChartCollection) chartCollection.clone();
        return cloned;
    }
}
