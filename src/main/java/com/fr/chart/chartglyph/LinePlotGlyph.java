package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartUtils;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Joins each series' points by a line (or a smooth curve) and marks them.
 */
public class LinePlotGlyph extends CategoryPlotGlyph {

    private static final double MARKER_SIZE = 6;

    private boolean curve = false;

    public LinePlotGlyph() {
        getxAxisGlyph().setDrawBetweenTick(true);
    }

    public boolean isCurve() {
        return curve;
    }

    public void setCurve(boolean curve) {
        this.curve = curve;
    }

    protected void drawData(Graphics2D g, int resolution) {
        AttrLineStyle lineStyle = (AttrLineStyle) getConditionCollection().getDataSeriesCondition(AttrLineStyle.XML_TAG);
        AttrMarkerType markerType = (AttrMarkerType) getConditionCollection().getDataSeriesCondition(AttrMarkerType.XML_TAG);
        // Without a line-style condition lines are 2 wide. Without a marker-type condition markers
        // are round.
        int lineWidth = lineStyle == null ? 2 : lineStyle.getLineWidth();
        String marker = markerType == null ? AttrMarkerType.ROUND_MARKER : markerType.getMarkerType();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries ds = getSeries(i);
            GeneralPath line = new GeneralPath();
            boolean started = false;
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                // A null value ends the current subpath; the next valid point starts a new one
                // with moveTo, so gaps are not bridged.
                if (dp.isValueIsNull()) {
                    started = false;
                    continue;
                }
                Point2D p = dataPointLocation(i, dp);
                if (started) {
                    line.lineTo((float) p.getX(), (float) p.getY());
                } else {
                    line.moveTo((float) p.getX(), (float) p.getY());
                    started = true;
                }
                // The marker is stored on the data point here and filled after the line, so
                // markers sit on top of it.
                dp.setShape(LineMarkerIcon.createMarker(marker, p.getX(), p.getY(), MARKER_SIZE));
            }
            g.setColor(getSeriesColor(i));
            // A width of 0 or less draws no line, only the markers.
            if (lineWidth > 0) {
                g.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                if (curve) {
                    GeneralPath smooth = new GeneralPath();
                    ChartUtils.curveTo(smooth, line);
                    g.draw(smooth);
                } else {
                    g.draw(line);
                }
                // Resets the stroke so later drawing on g does not keep this series' width.
                g.setStroke(new BasicStroke(1f));
            }
            // With NULL_MARKER no markers are filled, although shapes were still stored on the
            // points above.
            if (!AttrMarkerType.NULL_MARKER.equals(marker)) {
                for (int j = 0; j < ds.getDataPointCount(); j++) {
                    DataPoint dp = ds.getDataPoint(j);
                    // The null check skips points whose value is null.
                    if (!dp.isValueIsNull() && dp.getShape() != null) {
                        g.fill(dp.getShape());
                    }
                }
            }
        }
    }
}
