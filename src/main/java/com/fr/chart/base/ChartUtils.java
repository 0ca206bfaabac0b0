/*
 * Supplies shared chart helpers: localized sample categories, series, values and date lists;
 * rendering a string into a transparent image; locating the middle of a pie slice's outer edge;
 * reading fill settings from the preset style being edited, or else the default preset; smoothing
 * a polyline into curves; and turning comma/colon separated text into a Formula or a plain string.
 * All members are static, and no state is shared between calls.
 */
package com.fr.chart.base;

import com.fr.base.BaseUtils;
import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.Formula;
import com.fr.general.DateUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartUtils {

	private static final float SCALE = 0.6f;

	// 水平居中
	private static final double CENTER = 0.5D;

	// 如果字体不大于此,则不抗锯齿
	private static final int FONT_SIZE_NORENDER = 14;

	// 默认的Category
	public static final Object[] CATEGORY_STRING = new Object[] {
			Inter.getLocText("ChartF-Category") + "1",
			Inter.getLocText("ChartF-Category") + "2",
			Inter.getLocText("ChartF-Category") + "3" };

	/**
	 * Six entries, the Y1 to Y3 run repeated twice (the length of SECOND_CATE), so it lines up
	 * with the six columns in each row of MORE_SECOND_VALUES.
	 */
	public static final Object[] MORE_SECOND_CATE = new Object[] {
			Inter.getLocText("ChartF-Category") + "Y1",
			Inter.getLocText("ChartF-Category") + "Y2",
			Inter.getLocText("ChartF-Category") + "Y3",
			Inter.getLocText("ChartF-Category") + "Y1",
			Inter.getLocText("ChartF-Category") + "Y2",
			Inter.getLocText("ChartF-Category") + "Y3" };

	public static final Object[] SECOND_CATE = new Object[] {
			Inter.getLocText("ChartF-Category") + "X1",
			Inter.getLocText("ChartF-Category") + "X2" };

	// 默认的Series
	public static final Object[] MORE_SERIES = new Object[] {
			Inter.getLocText("ChartF-Series") + "1",
			Inter.getLocText("ChartF-Series") + "2",
			Inter.getLocText("ChartF-Series") + "3" };

	// 默认的Series的Value
	public static final Object[][] MORE_SECOND_VALUES = new Object[][] {
			{ "40", "50", "30", "40", "50", "30" },
			{ "25", "45", "55", "25", "45", "55" },
			{ "25", "45", "55", "25", "45", "55" } };

	/**
	 * Eight entries, Z1 and Z2 repeated four times (two THIRD_SECOND_CATE labels times two
	 * THIRD_CATE labels), matching the eight columns in each row of MORE_THIRD_VALUES.
	 */
	public static final Object[] MORE_THIRD_CATE = new Object[] {
			Inter.getLocText("ChartF-Category") + "Z1",
			Inter.getLocText("ChartF-Category") + "Z2",
			Inter.getLocText("ChartF-Category") + "Z1",
			Inter.getLocText("ChartF-Category") + "Z2",
			Inter.getLocText("ChartF-Category") + "Z1",
			Inter.getLocText("ChartF-Category") + "Z2",
			Inter.getLocText("ChartF-Category") + "Z1",
			Inter.getLocText("ChartF-Category") + "Z2" };

	public static final Object[] THIRD_SECOND_CATE = new Object[] {
			Inter.getLocText("ChartF-Category") + "Y1",
			Inter.getLocText("ChartF-Category") + "Y2" };
	
	public static final Object[] THIRD_CATE = new Object[] {
			Inter.getLocText("ChartF-Category") + "X1",
			Inter.getLocText("ChartF-Category") + "X2" };

	// 默认的Series的Value
	public static final Object[][] MORE_THIRD_VALUES = new Object[][] {
			{ "40", "50", "30", "40", "50", "30", "40", "50" },
			{ "25", "45", "55", "25", "45", "55", "40", "50" },
			{ "25", "45", "55", "25", "45", "55", "25", "45" } };

	// 默认日期
	public static final Object[] CATEGORY_DATE = {
			DateUtils.createDate(2001, 1, 1), DateUtils.createDate(2001, 1, 2),
			DateUtils.createDate(2001, 1, 3) };

	// 长一点的表水果名称
	public static final Object[] LONG_CATEGORY_STRING = { "Apple", "Banana",
			"Pear", "Orange", "Grape", "Plum" };

	// 长一点的日期
	public static final Object[] LONG_CATEGORY_DATE = { new Date(0),
			new Date(1000 * 3600 * 24), new Date(1000 * 3600 * 24 * 2),
			new Date(1000 * 3600 * 24 * 3), new Date(1000 * 3600 * 24 * 4),
			new Date(1000 * 3600 * 24 * 5) };

	// 股票图专用的默认日期
	public static final Object[] STOCK_CATEGORY_DATE = { new Date(0),
			new Date(1000 * 3600 * 24), new Date(1000 * 3600 * 24 * 2),
			new Date(1000 * 3600 * 24 * 3), new Date(1000 * 3600 * 24 * 4),
			new Date(1000 * 3600 * 24 * 5), new Date(1000 * 3600 * 24 * 6),
			new Date(1000 * 3600 * 24 * 7), new Date(1000 * 3600 * 24 * 8),
			new Date(1000 * 3600 * 24 * 9), new Date(1000 * 3600 * 24 * 10),
			new Date(1000 * 3600 * 24 * 11), new Date(1000 * 3600 * 24 * 12),
			new Date(1000 * 3600 * 24 * 13), new Date(1000 * 3600 * 24 * 14),
			new Date(1000 * 3600 * 24 * 15), new Date(1000 * 3600 * 24 * 16),
			new Date(1000 * 3600 * 24 * 17), new Date(1000 * 3600 * 24 * 18),
			new Date(1000 * 3600 * 24 * 19), new Date(1000 * 3600 * 24 * 20),
			new Date(1000 * 3600 * 24 * 21), new Date(1000 * 3600 * 24 * 22),
			new Date(1000 * 3600 * 24 * 23), new Date(1000 * 3600 * 24 * 24) };

	// 股票图专用的默认日期
	public static final String[] STOCK_CATEGORY_STRING = { "2010-08-23",
			"2010-08-24", "2010-08-25", "2010-08-26", "2010-08-27",
			"2010-08-28", "2010-08-29", "2010-08-30", "2010-08-31",
			"2010-09-01", "2010-09-02", "2010-09-03", "2010-09-04",
			"2010-09-05", "2010-09-06", "2010-09-07", "2010-09-08",
			"2010-09-08", "2010-09-10", "2010-09-11", "2010-09-12",
			"2010-09-13", "2010-09-14", "2010-09-15", "2010-09-16",
			"2010-09-17", "2010-09-18", "2010-09-19", "2010-09-20",
			"2010-09-21", "2010-09-22", "2010-09-23" };

	/**
	 * Static members only; not instantiable.
	 */
	private ChartUtils() {
	}

	/**
	 * 画字符串转成图片
	 * 
	 * @param value
	 *            字符串值
	 * @param attr
	 *            字符属性
	 * @return 图片
	 */
	public static final Image string2Image(String value, TextAttr attr) {
		// A null attr is replaced by a default-font TextAttr, so callers may pass null.
		if (attr == null) {
			attr = new TextAttr(FRFont.getInstance());
		}
		// This writes the default font into the caller's own attr object, not into a copy.
		if (attr.getFRFont() == null) {
			attr.setFRFont(FRFont.getInstance());
		}
		FRFont font = attr.getFRFont();
		// The image size comes from measuring in SimSun one point larger than the drawing font, at
		// 72 dpi, not from the font that draws the text.
		Dimension2D dim2D = GlyphUtils.calculateTextDimensionWithNoRotation(
				value, new TextAttr(FRFont.getInstance("SimSun",
						Font.PLAIN, font.getSize() + 1)), 72);
		double width = dim2D.getWidth();
		double height = dim2D.getHeight();
		// The extra 3 pixels of width and 1 of height leave room for the x offset of 2 below;
		// TYPE_4BYTE_ABGR starts fully transparent, so only the glyphs show.
		BufferedImage image = new BufferedImage((int) width + 3,
				(int) height + 1, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = image.createGraphics();
		// At 14 points or less, antialiasing is switched off.
		if (font.getSize() <= FONT_SIZE_NORENDER) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		g.setPaint(font.getForeground());
		g.setFont(font);
		// The baseline sits at y = font size, so the glyphs start near the top of the image.
		g.drawString(value, 2, font.getSize());
		g.dispose();
		image.flush();
		return image;
	}

	/**
	 * 获得Arc2D的中心点位置姿态<br>
	 * @param pie 扇形区域
	 * @return 扇形中心位置姿态
	 */
	public static Point2D getArc2DCenterAnglePoint(Shape pie) {
		// Any shape that is not an Arc2D yields null, so callers must handle null.
		if (!(pie instanceof Arc2D)) {
			return null;
		}
		Arc2D arc2D = (Arc2D) pie;
		// Java2D arc angles run counterclockwise while screen y grows downward, hence the
		// negation. For start 0 and extent 90, the angle is -45°, giving x = X + 0.854·W and y = Y
		// + 0.146·H: the middle of the arc's edge.
		double angle = Math.toRadians(-arc2D.getAngleStart()
				- arc2D.getAngleExtent() / 2.0);

		// cos and sin lie in -1..1, so 0.5 + 0.5·cos maps them into 0..1 of the bounding box width
		// or height.
		double x = arc2D.getX()
				+ (CENTER + Math.cos(angle) * CENTER) * arc2D.getWidth();
		double y = arc2D.getY()
				+ (CENTER + Math.sin(angle) * CENTER) * arc2D.getHeight();
		return new Point2D.Double(x, y);
	}

	/**
	 * 获得填充色
	 * 
	 * @return 填充色
	 */
	public static AttrFillStyle getColorFillStyleInPre() {
		// The style being edited takes priority; the default preset is used only when no
		// ChartPreStyle is being edited.
		ChartPreStyleServerManager sm = ChartPreStyleServerManager.getInstance();
		Object stObj = sm.getStyleEditing();
		if (stObj instanceof ChartPreStyle) {
			return ((ChartPreStyle) stObj).getAttrFillStyle();
		}
		stObj = sm.getDefaultPreStyle();
		if (stObj instanceof ChartPreStyle) {
			return ((ChartPreStyle) stObj).getAttrFillStyle();
		}
		return null;
	}

	/**
	 * 获得填充风格
	 * 
	 * @return 填充风格
	 */
	public static int getStyleInPre() {
		ChartPreStyleServerManager sm = ChartPreStyleServerManager.getInstance();
		Object stObj = sm.getStyleEditing();
		if (stObj instanceof ChartPreStyle) {
			return ((ChartPreStyle) stObj).getPrePlotStyle();
		}
		stObj = sm.getDefaultPreStyle();
		if (stObj instanceof ChartPreStyle) {
			return ((ChartPreStyle) stObj).getPrePlotStyle();
		}
		// 0 is returned when neither the edited nor the default preset is a ChartPreStyle.
		return 0;
	}

	/**
	 * 不光滑的折线曲线取整,产生光滑的曲线
	 * 
	 * @param gp
	 *            结果
	 * @param gp2
	 *            原始
	 */
	public static void curveTo(GeneralPath gp, GeneralPath gp2) {
		// 遍历点集
		List pointList = new ArrayList();
		// Only the first coordinate pair of each segment is kept, so this works as intended for
		// paths built from moveTo/lineTo vertices.
		PathIterator pi = gp2.getPathIterator(new AffineTransform());
		while (!pi.isDone()) {
			double[] tmpdouble = new double[2];
			pi.currentSegment(tmpdouble);// 获取单个数据点
			pi.next();
			pointList.add(tmpdouble);
		}
		// With two or fewer points there is nothing to smooth, so the original path is appended,
		// connected to gp's current end.
		if (pointList.size() <= 2) {
			gp.append(gp2, true);
			return;
		}
		float[] pointXS = new float[pointList.size()];
		float[] pointYS = new float[pointList.size()];
		for (int i = 0; i < pointList.size(); i++) {
			double[] xy = (double[]) pointList.get(i);
			pointXS[i] = (float) xy[0];
			pointYS[i] = (float) xy[1];
		}
		// Midpoint of each pair of neighbouring points; n points give n-1 midpoints.
		float[] centerXS = new float[pointList.size() - 1];
		float[] centerYS = new float[pointList.size() - 1];
		for (int i = 0; i < centerXS.length; i++) {
			centerXS[i] = (pointXS[i] + pointXS[i + 1]) / 2F;
			centerYS[i] = (pointYS[i] + pointYS[i + 1]) / 2F;
		}
		// Each interior point gets two control points: even index on its incoming side, odd index
		// on its outgoing side. Example: (0,0),(10,10),(20,0) gives controls (7,10) and (13,10), a
		// flat tangent at the peak.
		float[] controlXS = new float[(pointXS.length - 2) * 2];
		float[] controlYS = new float[(pointYS.length - 2) * 2];
		for (int i = 1; i < centerXS.length; i++) {
			// The offset moves the line through the two neighbouring midpoints so that it passes
			// through the point itself; the controls then sit 60% of the way from the point toward
			// the shifted midpoints.
			float xoffset = pointXS[i] - ((centerXS[i - 1] + centerXS[i]) / 2F);
			float yoffset = pointYS[i] - ((centerYS[i - 1] + centerYS[i]) / 2F);
			controlXS[(i - 1) * 2] = pointXS[i] + (centerXS[i - 1] + xoffset - pointXS[i])
					* 0.6F;
			controlYS[(i - 1) * 2] = pointYS[i] + (centerYS[i - 1] + yoffset - pointYS[i])
					* 0.6F;
			controlXS[(i - 1) * 2 + 1] = pointXS[i] + (centerXS[i] + xoffset - pointXS[i])
					* 0.6F;
			controlYS[(i - 1) * 2 + 1] = pointYS[i] + (centerYS[i] + yoffset - pointYS[i])
					* 0.6F;
		}
		GeneralPath temp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		temp.moveTo(pointXS[0], pointYS[0]);
		// The first and last segments have only one inner control point and use quadTo; the middle
		// segments use cubics.
		for (int i = 1; i < pointXS.length; i++) {
			if (i == 1) {
				temp.quadTo(controlXS[0], controlYS[0], pointXS[i], pointYS[i]);
			} else if (i == pointXS.length - 1) {
				temp.quadTo(controlXS[controlXS.length - 1],
						controlYS[controlYS.length - 1], pointXS[i],
						pointYS[i]);
			} else {
				// The segment from point i-1 to i uses the outgoing control of point i-1, at index
				// (i-1)*2-1, and the incoming control of point i, at index (i-1)*2.
				temp.curveTo(controlXS[(i - 1) * 2 - 1],
						controlYS[(i - 1) * 2 - 1], controlXS[(i - 1) * 2],
						controlYS[(i - 1) * 2], pointXS[i], pointYS[i]);
			}
		}
		gp.append(temp, true);
	}
	
	
	/**
	 * 字符串转公式
	 * @param obj 对象
	 * @return 字符串或公式
	 */
	public static Object string2FormulaStr(String obj){
		// Null or blank input gives an empty string, not a Formula.
		if (obj == null || obj.trim().length() == 0){
			return "";
		} 
		String str = "";// 公式内容
		// 逗号分开
		String[] varAry = StableUtils.splitString(obj.trim(), ',');
		if (varAry != null && varAry.length > 0) {
			for (int j = 0; j < varAry.length; j++) {
				// 冒号分开
				String[] varItemAry = StableUtils.splitString(varAry[j].trim(), ':');
				boolean canParse = true;
				if (varItemAry != null && varItemAry.length > 0) {
					for (int k = 0; k < varItemAry.length; k++) {
						String varItem = varItemAry[k];
						ColumnRow cr = BaseUtils
								.convertCellStringToColumnRow(varItem.trim());
						// A piece counts as a reference only if every colon-separated part
						// converts to a valid ColumnRow; otherwise it is kept as a quoted literal.
						if (!ColumnRow.validate(cr)) {
							canParse = false;
						}
					}
					if (canParse) {
						if (j == 0) {
							str = varAry[j].trim();
						} else {
							str = str + ", " + varAry[j].trim();
						}
					} else {
						if (j == 0) {
							str = "\"" + varAry[j].trim() + "\"";
						} else {
							str = str + ", \"" + varAry[j].trim() + "\"";
						}
					}
				}
			}
			// Several pieces become an array formula, e.g. "A1:B3, foo" gives Formula("[A1:B3,
			// \"foo\"]"); a single non-reference returns its unquoted text; a single reference
			// becomes a Formula.
			if (varAry.length> 1){
				return new Formula("[" + str + "]");
			} else if (varAry.length == 1 && (str.startsWith("\"") && str.endsWith("\""))) {
				return varAry[0].trim();
			} else{
				return new Formula(str);
			}
		}
		// Reached only when the comma split yields null or no pieces; the result is then "".
		return str;
	}
}
