/*
 * Writes the JSON for charts linked to a chart painter. It refreshes a session-shared copy of the
 * painter, then recomputes each registered sub-chart and stores its updated map back into the
 * session's chart source.
 */
package com.fr.web.core.action;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 联动图表输出
 */

public abstract class RelatedChartWriter {
	protected void writeRelatedCharts(HttpServletResponse res, Repository repository, BaseChartPainter chartPainter) throws JSONException, IOException{
		
		// With a null painter nothing is written, not even an empty result.
		if(chartPainter == null) {
			return;
		}
		
		// Shared painters are keyed as "ChartPainter__" plus the painter id. Only a stored object
		// that is a BaseChartPainter is refreshed.
		if (ChartWebSource.containsChartSource(repository.getSessionID(), "ChartPainter__"+ chartPainter.getID())) {
			Object sharedPainter = ChartWebSource.getChartPainter(repository.getSessionID(), "ChartPainter__"+ chartPainter.getID());
			if(sharedPainter instanceof BaseChartPainter){
				((BaseChartPainter)sharedPainter).refreshWithNewPaint(chartPainter);
			}
		}
		
		List list = new ArrayList();
		
		for(int i=0; i<chartPainter.getGlyphCount(); i++){
			if(chartPainter.getGlyph(i) instanceof BaseChartGlyph){
				BaseChartGlyph glyph = (BaseChartGlyph)chartPainter.getGlyph(i);
				
				// Sub-chart keys join the painter id and the glyph position, for example
				// "c1__index__2".
				String chartId = chartPainter.getID() + "__index__" + i;
				// Only glyphs whose key is already in the session source are output and updated.
				// Others are skipped silently.
				if (ChartWebSource.containsChartSource(repository.getSessionID(), chartId)) {
					JSONObject json = new JSONObject();
					json.put("id", chartId);
					Map chartPaintMap = glyph.toJSONMap(chartPainter.getWidgetDependenced(), chartPainter.getWidth(), chartPainter.getHeight(), repository);
					// 单个图表配置
					json.put("chartAttr", chartPaintMap.get("chartAttr"));
					ChartWebSource.putChartSource(repository.getSessionID(), chartId, chartPaintMap);
					
					list.add(json);
				}
			}
		}
		
		JSONObject result = new JSONObject();
		// The reply is always an object with a relateChartList array, which is empty when no glyph
		// matched.
		result.put("relateChartList", list.toArray());
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(result);
		pw.flush();
		pw.close();
	
	}

}
