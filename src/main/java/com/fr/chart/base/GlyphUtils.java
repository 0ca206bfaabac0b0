/*
 * Measures and draws chart label text from a TextAttr. Literal backslash-n pairs in a label are
 * first turned into AttrContents.RelineSeparation and then split into lines. Measuring stacks line
 * heights and takes the widest line, or, for vertical text, swaps the axes, with rotation added
 * afterwards from the bounding box. Drawing builds a Style from the TextAttr, shifts the Graphics
 * to the bounds origin, draws either character by character downward or through BaseUtils
 * rotation, and then shifts back. The per-character step in getVerticalStringHeight must match the
 * vertical drawing loop.
 */
package com.fr.chart.base;

import com.fr.base.BaseUtils;
import com.fr.base.DoubleDimension2D;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.stable.CoreConstants;
import com.fr.stable.StringUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 通过Font和标签值计算大小
 * 
 */
public abstract class GlyphUtils {
	/**
	 * Characters at or below 127 (ASCII) are treated as narrow; in vertical text each one advances
	 * 0.8 of the font size, while other characters advance a full font size.
	 */
	private static final int CHAR_INDEX = 127;
	private static final double FONT_HSCALE = 0.8D;
	private static final double PIE_ANGLE = 180.0D;

	public static void drawLabelWithRotation(Graphics g, String labelValue,
			TextAttr textAttr, Rectangle2D bounds, int resolution) {

		// Null bounds or an empty label draws nothing.
		if ((bounds == null) || (StringUtils.isEmpty(labelValue)))
			return;
		Style runtimeStyle = createStyleFromTextAttr(textAttr);
		drawStringWithStyle(g, bounds, labelValue, runtimeStyle, resolution);
	}

	public static void drawLabelWithNoRotation(Graphics g, String labelValue,
			TextAttr textAttr, Rectangle2D bounds, int resolution) {

		if ((bounds == null) || (StringUtils.isEmpty(labelValue)))
			return;
		Style runtimeStyle = createStyleNoRotationFormTextAttr(textAttr);
		drawStringWithStyle(g, bounds, labelValue, runtimeStyle, resolution);
	}

	private static void drawStringWithStyle(Graphics g, Rectangle2D bounds,
			String labelValue, Style runtimeStyle, int resolution) {
		Graphics2D g2d = (Graphics2D) g;
		// Label drawing works in coordinates relative to the bounds; the matching translate at the
		// end restores the caller's origin.
		g2d.translate(bounds.getX(), bounds.getY());

		String[] toDraw = changeAllReline2Normal(labelValue).split(AttrContents.RelineSeparation);

		for (int i = 0; i < toDraw.length; i++) {
			if (runtimeStyle.getVerticalText() == Style.VERTICALTEXT) {
				if (runtimeStyle.getRotation() == 0)
					drawStringStyleInVertical(g2d, toDraw[i], runtimeStyle,
							bounds.getHeight(), resolution);
				else
					drawStringStyleInVerticalWithRotation(g2d, bounds,
							toDraw[i], runtimeStyle, resolution);
			} else {
				BaseUtils.drawStringStyleInRotation(g2d, (int) bounds
						.getWidth(), (int) bounds.getHeight(), labelValue,
						runtimeStyle, resolution);
				if (runtimeStyle.getRotation() != 0)
					BaseUtils.drawStringStyleInRotation(g2d, (int) bounds
							.getWidth(), (int) bounds.getHeight(), labelValue,
							runtimeStyle, resolution);
			}
		}
		g2d.translate(-bounds.getX(), -bounds.getY());
	}

	private static void drawStringStyleInVertical(Graphics2D g,
			String labelValue, Style runtimeStyle, double height, int resolution) {
		Font oldFont = g.getFont();
		Paint oldPaint = g.getPaint();
		FRFont LabelFont = runtimeStyle.getFRFont();
		Paint borderForeground = LabelFont.getForeground();
		g.setPaint(borderForeground);
		Font font2Use = (Font) LabelFont.applyResolutionNP(resolution);
		g.setFont(font2Use);
		// The first character's baseline starts at 0.8 of the font size, and each later character
		// moves down by the vertical height of the one before it. Example at size 10: "a中" puts a
		// at 8 and 中 at 16.
		double posHeight = font2Use.getSize() * FONT_HSCALE;
		for (int i = 0; i < labelValue.length(); i++) {
			char tempChar = labelValue.charAt(i);
			if (i != 0) {
				posHeight += getVerticalStringHeight(String.valueOf(labelValue
						.charAt(i - 1)), LabelFont, resolution);
			}
			// ASCII characters and the ellipsis are drawn rotated 90°, shifted right by half the
			// size (0.7 for the ellipsis); all other characters are drawn upright at x = 0.
			if ((tempChar <= CHAR_INDEX) || (tempChar == '…')) {
				double charExpand = (double) font2Use.getSize()
						* (tempChar == '…' ? 0.7D : 0.5D);
				GraphHelper.drawRotatedString(g, String.valueOf(tempChar),
						charExpand, posHeight
								- (double) font2Use.getSize() * 0.5D, 90);
			} else {
				g.drawString(String.valueOf(tempChar), 0f, (float) posHeight);
			}
		}
		// The caller's paint and font are restored, since this method changes both.
		g.setPaint(oldPaint);
		g.setFont(oldFont);
	}

	private static void drawStringStyleInVerticalWithRotation(Graphics2D g,
			Rectangle2D bounds, String labelValue, Style runtimeStyle,
			int resolution) {
		Font oldFont = g.getFont();
		Paint oldPaint = g.getPaint();
		FRFont LabelFont = runtimeStyle.getFRFont();
		int rotation = runtimeStyle.getRotation();

		TextAttr attr = new TextAttr();
		// The rotation is negated and drawing starts at the origin, because g was already
		// translated by the caller.
		attr.setRotation(-rotation);
		attr.setFRFont(LabelFont);

		drawLabelWithRotation(g, labelValue, attr, new Rectangle2D.Double(0,
				0, bounds.getWidth(), bounds.getHeight()), resolution);
		g.setPaint(oldPaint);
		g.setFont(oldFont);
	}

	private static Style createStyleNoRotationFormTextAttr(TextAttr textAttr) {
		if (textAttr == null)
			textAttr = new TextAttr();
		Style style = null;
		if (textAttr.getFRFont() != null)
			style = Style.getInstance(textAttr.getFRFont());
		else
			style = Style.getInstance();
		// The Style's vertical flag comes from the TextAttr's alignText, and padding is zeroed so
		// the text fills the bounds exactly.
		return style.deriveVerticalText(textAttr.getAlignText())
				.derivePadding(0, 0);
	}

	public static Style createStyleFromTextAttr(TextAttr textAttr) {
		// textAttr must be non-null here, because its rotation is read directly.
		return createStyleNoRotationFormTextAttr(textAttr).deriveRotation(
				textAttr.getRotation());
	}

	/**
	 * 使用textAttr中的样式属性对labelValue进行排版，获取其占据的空间的大小。
	 * 
	 * @param labelValue
	 *            标签值
	 * @param textAttr
	 *            样式
	 * @param resolution
	 *            DPI
	 * @return 占据空间的大小
	 */
	public static Dimension2D calculateTextDimensionWithRotation(
			String labelValue, TextAttr textAttr, int resolution) {
		Dimension2D dim = calculateTextDimensionWithNoRotation(labelValue,
				textAttr, resolution);
		return calDimWithRotation(dim, textAttr);
	}

	public static Dimension2D calDimWithRotation(Dimension2D dim,
			TextAttr textAttr) {
		// The rotated bounding box is |cos|·w + |sin|·h by |cos|·h + |sin|·w. Example: 100×20 at
		// 30° gives about 96.6×67.3, and at 90° gives 20×100.
		if ((textAttr == null) || (textAttr.getRotation() == 0)) {
			return dim;
		}

		double angle = textAttr.getRotation() * Math.PI / 180.0;
		double width = Math.abs(Math.cos(angle) * dim.getWidth())
				+ Math.abs(Math.sin(angle) * dim.getHeight());
		double height = Math.abs(Math.cos(angle) * dim.getHeight())
				+ Math.abs(Math.sin(angle) * dim.getWidth());
		return new DoubleDimension2D(width, height);
	}

	/**
	 * 使用textAttr中的样式属性对labelValue进行排版，获取其占据的空间的大小。
	 * 
	 * @param labelValue
	 *            标签值
	 * @param textAttr
	 *            样式
	 * @param resolution
	 *            DPI
	 * @return 占据空间的大小
	 */
	public static Dimension2D calculateTextDimensionWithNoRotation(
			String labelValue, TextAttr textAttr, int resolution) {
		// An empty or null label measures as 0×0.
		if (StringUtils.isEmpty(labelValue)) {
			return new Dimension(0, 0);
		}
		FRFont labelFont = textAttr == null ? null : textAttr
				.getFRFont();
		if (labelFont == null)
			labelFont = FRFont.getInstance();
		// The font is scaled to the given DPI and swapped for a fallback if it cannot show every
		// character.
		Font font2Use = getFont4StringInSystem((Font) labelFont
				.applyResolutionNP(resolution), labelValue);

		if (textAttr == null)
			textAttr = new TextAttr();

		double contentHeight = 0;
		double contentWidth = 0;
		// For vertical text, the width is one font size and the height is the label's horizontal
		// width, found by a second measurement with a TextAttr that carries only the font.
		if (textAttr.getAlignText() == 1) {
			contentWidth = contentWidth + font2Use.getSize(); // 给个宽，不然肯定要超界的
			contentHeight = calculateTextDimensionWithNoRotation(labelValue,
					new TextAttr(FRFont.getInstance(font2Use)), resolution)
					.getWidth();
		} else {
			// The 10×10 scratch image exists only to obtain a FontRenderContext for the width
			// measurement.
			Graphics2D g2d = GraphHelper.createBufferedImage(10, 10,
					BufferedImage.TYPE_4BYTE_ABGR).createGraphics();
			FontRenderContext frc = g2d.getFontRenderContext();
			labelValue = changeAllReline2Normal(labelValue);
			String[] toDraw = labelValue.split(AttrContents.RelineSeparation);

			Dimension2D dim;
			String tempStr;
			for (int i = 0; i < toDraw.length; i++) {
				tempStr = toDraw[i];
				dim = GraphHelper.stringDimensionWithRotation(tempStr,
						font2Use, 0, CoreConstants.DEFAULT_FRC);
				// The width is the widest line, and the height is the sum of all line heights; two
				// 12-pixel lines give a height of 24.
				contentWidth = Math.max(contentWidth, GraphHelper.stringWidth(
						tempStr, font2Use, frc)); // 取最长的一个
				contentHeight += dim.getHeight(); // 叠加
			}
		}
		return new DoubleDimension2D(contentWidth, contentHeight);

	}

	public static Font getFont4StringInSystem(Font font, String labelValue) {
		FRFont defaultFont = FRFont.getInstance(Inter
				.getLocText("Song_TypeFace"), font.getStyle(), font.getSize());
		// If any character cannot be displayed, the whole string uses a font with the localized
		// family name and the same style and size; otherwise the font is returned as is.
		for (int i = 0, len = labelValue.length(); i < len; i++) {
			if (!font.canDisplay(labelValue.charAt(i))) {
				return defaultFont;
			}
		}
		return font;
	}

	/**
	 * 通过Font和标签值计算绘制竖字符串的高度
	 * 
	 * @param s
	 *            标签值
	 * @param font
	 *            字体
	 * @return 标签高度
	 */
	public static double getVerticalStringHeight(String s, FRFont font,
			int resolution) {
		double sumHeight = 0;
		Font font2Use = (Font) font.applyResolutionNP(resolution);

		// Example at size 10: "ab中" gives 8 + 8 + 10 = 26.
		for (int i = 0, len = s.length(); i < len; i++) {
			if (s.charAt(i) <= CHAR_INDEX) {
				sumHeight += font2Use.getSize() * FONT_HSCALE;
			} else {
				sumHeight += font2Use.getSize();
			}
		}
		return sumHeight;
	}

	/**
	 * 防止中间有硬回车的情况.
	 * 
	 * @param toModify
	 *            待处理字符串
	 * @return 处理后的字符串
	 */
	public static String changeAllReline2Normal(String toModify) {
		if (StringUtils.isEmpty(toModify))
			return toModify;
		StringBuffer stringBuffer = new StringBuffer();
		// Only a backslash directly followed by 'n' is replaced, and both characters are consumed;
		// a trailing lone backslash is kept as is.
		for (int i = 0; i < toModify.length(); i++)
			if ((toModify.charAt(i) == '\\')
					&& ((i + 1) < toModify.length())
					&& (toModify.charAt(i + 1) == 'n')) {
				i++;
				stringBuffer.append(AttrContents.RelineSeparation);
			} else {
				stringBuffer.append(toModify.charAt(i));
			}
		return Utils.objectToString(stringBuffer);
	}

}
