package com.fr.report.poly;

import com.fr.base.page.PaperSettingProvider;
import com.fr.report.ResultReport;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * Cuts the part of a block that falls on one page: the block's intersection with the page, where
 * on the page it goes (offsetX, offsetY) and the page's place in the page grid (x, y).
 */
public abstract class PolyBlockPageGenerator {
    protected ResultReport source_report;
    protected UnitRectangle intersect;
    protected PaperSettingProvider paperSetting;
    protected UNIT offsetX;
    protected UNIT offsetY;
    protected int x;
    protected int y;

    /**
     * Every argument is stored as given, so later changes to intersect or the units show through
     * here.
     */
    protected PolyBlockPageGenerator(ResultReport report, UnitRectangle intersect, PaperSettingProvider paperSetting,
                                     UNIT offsetX, UNIT offsetY, int x, int y) {
        this.source_report = report;
        this.intersect = intersect;
        this.paperSetting = paperSetting;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
    }
}
