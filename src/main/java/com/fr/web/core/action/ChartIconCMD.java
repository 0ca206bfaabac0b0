/*
 * Serves the "ac_chart_icon" command, returning an HTML table of icon thumbnails for one group of
 * chart types, chosen by the chartcontent parameter. Each icon comes from a chart that is filled
 * with demo data and drawn to an image, three per row. The finished table is kept in an instance
 * map keyed by the group index, so later requests for the same group write the cached tag without
 * rebuilding it.
 */
package com.fr.web.core.action;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGetter;
import com.fr.base.chart.BaseChartIcon;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ADHOCNoneSessionIDInfor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示图表类型的缩略图.
 */
public class ChartIconCMD extends ActionNoSessionCMD {

	//图表的所有图标标签缓存.
	private Map tagCache = new HashMap();
	
	/**
	 * ac_chart_icon
	 */
	public String getCMD() {
		return "ac_chart_icon";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);

		//第几种图表。
		int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "chartcontent"));
		// Keys are Long boxed from the int index, the same type used by put below, so equal
		// indexes find each other.
		Tag tag = (Tag)tagCache.get(new Long(index));
		
		if (tag == null) {
			int size = BaseChartGetter.getStaticChartNamesNumber();
	
			if (index > -1 && index < size) {
				tag = new Tag("table");
	
				RepositoryDeal repo = new RepositoryDeal(req, ADHOCNoneSessionIDInfor.getInstance(), 96);
	
				BaseChart[] cs = BaseChartGetter.getStaticChartTypes(index);
	
				int number = 3;
	
				// Rows of three: the inner condition i < cs.length - j is the same as i + j <
				// cs.length, so 7 charts give rows of 3, 3 and 1 cells.
				for (int i = 0; i < cs.length; i += number) {
					Tag trTag = new Tag("tr");
					for (int j = 0; j < number && i < (cs.length - j); j++) {
						// Demo data is applied to the clone rather than to the element of cs.
						BaseChart chart = (BaseChart)cs[i + j].clone();
						//放假数据
						chart.changeSimDemo4ADHOC();
	
						BaseChartIcon chartIcon = (BaseChartIcon)StableFactory.createXmlObject("ChartIcon4ADHOC");
						chartIcon.setBaseChart(chart);
						Image im = chartIcon.createIconImage();
	
						Tag tdtag = new Tag("td");
						Tag divTag = new Tag("div").cls("fr-adanaly-chart-list");
	
						// The id is the chart's position in cs; the second cell of the second row
						// gets i=3, j=1, so id "4".
						divTag.attr("id", new StringBuffer().append(j + i).append("").toString());
						
						divTag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithoutCheckVml(im, new Dimension(chartIcon.getIconWidth(), chartIcon.getIconHeight()), repo));
	
						tdtag.sub(divTag);
	
						trTag.sub(tdtag);
					}
					tag.sub(trTag);
				}
				//缓存起来.
				tagCache.put(new Long(index), tag);
			}
		}
		tag.writeHtml(writer);
		writer.flush();
		writer.close();
	}

}
