package com.fr.report.poly;

import com.fr.report.AnalyReport;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;

/**
 * A poly sheet executed for analysis.
 */
public class AnalyPolySheet extends ResultPolySheet implements AnalyReport {

    /**
     * Writes each element-case block as a layer at the block's place.
     */
    public void writeHtml(Tag parent, HTMLWriter htmlWriter, CellHtmlWriter cellHtmlWriter, int reportIndex, Repository repo) {
        for (int i = 0; i < getBlockCount(); i++) {
            // Chart blocks are skipped, so only cell blocks reach the HTML here.
            if (!(getBlock(i) instanceof ResultECBlock)) {
                continue;
            }
            ResultECBlock block = (ResultECBlock) getBlock(i);
            Tag layer = new Tag("div").css("position", "absolute");
            UnitRectangle bounds = block.getBounds();
            // Without bounds no left or top is set, and the browser puts the layer at its static
            // position.
            if (bounds != null) {
                // Offsets are turned into whole pixels at the repository's resolution.
                layer.css("left", bounds.x.toPixI(repo.getResolution()) + "px").css("top", bounds.y.toPixI(repo.getResolution()) + "px");
            }
            layer.sub(htmlWriter.writeReportToHtml(new WebElementReportCase(block, repo), reportIndex, cellHtmlWriter, repo));
            parent.sub(layer);
        }
    }
}
