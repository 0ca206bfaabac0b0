/*
 * Builds a report WorkBook from an Excel 2007 (XSSF) stream, with one child report per sheet. For
 * each sheet it copies page setup first: header and footer heights, orientation, page order and
 * margins. It then walks the rows that exist and adds a cell element for every cell except the
 * hidden parts of merged regions, sized by the region's span and given a value and a style
 * translated from POI. An optional UploadProgress in the map is told the sheet count and the
 * current sheet and row. The stream is closed once all sheets are read.
 */
package com.fr.io.importer;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.FRFont;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.ECReport;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;
import com.fr.web.core.action.UploadProgress;

import java.awt.Color;
import java.awt.Font;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Excel2007ReportImporter {

 /*
	*根据Excel2007文件生成FineBook
	*/

	public WorkBook generateWorkBookByStream(InputStream inputStream) throws Exception {
		// An empty map means no progress object is reported to.
		return generateWorkBookByStream(inputStream, new HashMap());
	}

	public WorkBook generateWorkBookByStream(InputStream inputStream, Map map) throws Exception {
		//检测是否安装了POI.
		ExcelUtils.checkPOI();
		// POI must be present before any XSSF class is used, which is why the check runs first.
		return (WorkBook) generate(inputStream, new TemplateBookAdapter(), map);
	}

	private FineBook generate(InputStream inputStream, TemplateBookAdapter adapter, Map map) throws Exception {
		XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
		FineBook fineBook = adapter.getBookInstance();
		int sheetSize = workbook.getNumberOfSheets();

		// The progress object is optional, and every update below is skipped when it is absent.
		Object progress = map.get(UploadProgress.PROGRESS_KEY);
		if (progress != null) ((UploadProgress) progress).setSheetCount(sheetSize);
		for (int i = 0; i < sheetSize; i++) {
			if (progress != null) ((UploadProgress) progress).setCurrentSheet(i);
			XSSFSheet c_sheet = workbook.getSheetAt(i);
			ECReport childReport = adapter.getChildReportInstance(workbook.getSheetName(i));
			ReportSettingsProvider reportSettings = childReport.getReportSettings();
			PaperSettingProvider paperSetting = reportSettings.getPaperSetting();
			XSSFPrintSetup printSetup = c_sheet.getPrintSetup();
			//设置子报表的页眉页脚
			reportSettings.setHeaderHeight(new INCH((float) printSetup.getHeaderMargin()));
			reportSettings.setFooterHeight(new INCH((float) printSetup.getFooterMargin()));
			//设置页面设置
			if (printSetup.getLandscape()) {
				paperSetting.setOrientation(1);
			} else {
				paperSetting.setOrientation(0);
			}
			if (printSetup.getLeftToRight()) {
				// Left-to-right maps to page order 1, the value PageExcelExporter treats as
				// column-first page order.
				reportSettings.setPageOrder(1);
			} else {
				reportSettings.setPageOrder(0);
			}

			//导入报表的页边距设置
			Margin margin = paperSetting.getMargin();
			margin.setTop(new INCH((float) c_sheet.getMargin(XSSFSheet.TopMargin)));
			margin.setLeft(new INCH((float) c_sheet.getMargin(XSSFSheet.LeftMargin)));
			margin.setBottom(new INCH((float) c_sheet.getMargin(XSSFSheet.BottomMargin)));
			margin.setRight(new INCH((float) c_sheet.getMargin(XSSFSheet.RightMargin)));

			// Rows can be sparse, so null rows inside the range are skipped below.
			int lastRowNum = c_sheet.getLastRowNum();
			int firstRowNum = c_sheet.getFirstRowNum();
			// The reported count is last minus first, so a sheet with rows 0 to 9 reports 9.
			if (progress != null) ((UploadProgress) progress).setRowCount((lastRowNum - firstRowNum));
			for (int j = c_sheet.getFirstRowNum(); j <= lastRowNum; j++) {
				if (progress != null) ((UploadProgress) progress).setCurrentRow((j - firstRowNum));
				XSSFRow c_row = c_sheet.getRow(j);
				if (c_row != null) {
					//设置行高
					childReport.setRowHeight(j, new PT(c_row.getHeight() / 20f));
					int lastCellNum = c_row.getLastCellNum();
					// getFirstCellNum is -1 for a row with no cells, so the start is clamped to 0.
					// getLastCellNum is already one past the last cell, so the final pass finds no
					// cell and only sets a width.
					for (int k = Math.max(0, c_row.getFirstCellNum()); k <= lastCellNum; k++) {
						int columnWidth = c_sheet.getColumnWidth((short) k);
						// Column widths are set again for every row that reaches the column, and
						// the last write wins.
						if (columnWidth != 8) {
							childReport.setColumnWidth(k, new OLDPIX((int) (c_sheet.getColumnWidth((short) k) / 34.742)));
						}
						XSSFCell c_cell = c_row.getCell((short) k);
						// Only the top-left cell of a merged region is added, with the region's
						// span, so the region is not added more than once.
						if (c_cell != null && !isHiddenMergedCell(c_sheet, k, j)) {
							int[] spans = getMergetColumnRow(c_sheet, k, j);
							int colSpan = 1, rowSpan = 1;
							if (spans != null) {
								colSpan = spans[0];
								rowSpan = spans[1];
							}
							// Each cell value and style is converted independently, so the style
							// is recomputed for every cell.
							adapter.addNewCellElement(childReport, k, j, colSpan, rowSpan, getXSSFCellValue(c_cell)).setStyle(createStyle(workbook, c_cell));
						}
					}
				}
			}
		}
		// The stream is closed here only when reading succeeds; an exception leaves closing to the
		// caller.
		inputStream.close();

		return fineBook;
	}

	/**
	 * Any cell type not listed below yields null.
	 */
	public static Object  getXSSFCellValue(XSSFCell cell){
		Object value = null;
		if(cell.getCellType()==XSSFCell.CELL_TYPE_STRING){
			value = cell.getStringCellValue();
		}else if(cell.getCellType()==XSSFCell.CELL_TYPE_NUMERIC){
			if(DateUtil.isCellDateFormatted(cell)){
				// Numbers in a date format return a Date directly, skipping the number conversion.
				return cell.getDateCellValue();
			}else{
				// The double goes through its text form to become the report's number type.
				value = Utils.string2Number(Utils.doubleToString(cell.getNumericCellValue()));
			}
		}else if(cell.getCellType() == XSSFCell.CELL_TYPE_BOOLEAN) {
			value = cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
		} else if(cell.getCellType() == XSSFCell.CELL_TYPE_FORMULA) {
			String formula = cell.getCellFormula();
			// Only the formula text is kept; the cached result is not read.
			value = new Formula(formula);
		} else if(cell.getCellType() == XSSFCell.CELL_TYPE_ERROR) {
			// The error code is kept as its decimal text.
			value =  "" + cell.getErrorCellValue();
		} else if(cell.getCellType() == XSSFCell.CELL_TYPE_BLANK) {
			value = "";
		}
		return value;
	}

	/**
	 * 判断合并单元格是不是隐藏的那个，如果不是就不导入了，避免多次添加
	 *
	 * @param columnNum 列数
	 * @param rowNum    行数
	 * @return 是隐藏的就返回true，否则就是false
	 */
	private boolean isHiddenMergedCell(XSSFSheet sheet, int columnNum, int rowNum) {
		// Scans every merged region for each cell, so cost grows with regions times cells. The
		// first region that contains the cell decides the result.
		int mergeNumber = sheet.getNumMergedRegions();
		CellRangeAddress cra;
		int startRow, startColumn, endRow, endColumn;
		for (int i = 0; i < mergeNumber; i++) {
			cra = sheet.getMergedRegion(i);
			startRow = cra.getFirstRow();
			startColumn = cra.getFirstColumn();
			endRow = cra.getLastRow();
			endColumn = cra.getLastColumn();

			if (startColumn <= columnNum && endColumn >= columnNum) {     //横向包含了指定的列
				if (startRow <= rowNum && endRow >= rowNum) {       //纵向包含了指定的行
					// For region B2:D3, cell B2 returns false and is imported, while C2 returns
					// true and is skipped.
					if (startColumn == columnNum && startRow == rowNum) {    //相当于是合并的第一个单元格
						return false;                   //所以可以正常返回。只有不是第一个的时候才要隐藏
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 导入Excel的XSSFCell合为报表的CellElement的多少列合并，多少行合并
	 *
	 * @param columnNum 列数
	 * @param rowNum    行数
	 * @return 合并的行列数组（[0]-列合并个数，[1]-行合并个数）
	 */
	private int[] getMergetColumnRow(XSSFSheet sheet, int columnNum, int rowNum) {
		int mergeNumber = sheet.getNumMergedRegions();
		CellRangeAddress cra;
		int startRow, startColumn, endRow, endColumn;
		for (int i = 0; i < mergeNumber; i++) {
			cra = sheet.getMergedRegion(i);
			startRow = cra.getFirstRow();
			startColumn = cra.getFirstColumn();
			endRow = cra.getLastRow();
			endColumn = cra.getLastColumn();

			if (startColumn <= columnNum && endColumn >= columnNum) {     //横向包含了指定的列
				if (startRow <= rowNum && endRow >= rowNum) {       //纵向包含了指定的行
					// For region B2:D3 (columns 1 to 3, rows 1 to 2), this returns {3, 2}.
					return new int[]{endColumn - startColumn + 1, endRow - startRow + 1};
				}
			}
		}
		// Null means the cell is not merged, and the caller then uses a span of 1 by 1.
		return null;
	}

	/**
	 * 创建一个带样式的Style
	 *
	 * @return 带样式的Style
	 */
	private Style createStyle(XSSFWorkbook workbook, XSSFCell c_cell) {
		Style style = Style.DEFAULT_STYLE;
		XSSFCellStyle c_style = c_cell.getCellStyle();

		//样式格式
        XSSFDataFormat formater = workbook.createDataFormat();
        short format = c_style.getDataFormat();
        style = ExcelReportImporter.format(formater.getFormat(format), style);
		XSSFFont c_font = workbook.getFontAt(c_style.getFontIndex());
		int fontStyle = Font.PLAIN;
		if (c_font.getBoldweight() == XSSFFont.BOLDWEIGHT_BOLD) {
			// AWT flags add up, so bold italic is 1 + 2 = 3.
			fontStyle += Font.BOLD;
		}
		if (c_font.getItalic()) {
			fontStyle += Font.ITALIC;
		}
		short fontSize = c_font.getFontHeightInPoints();
		FRFont frFont = FRFont.getInstance(c_font.getFontName(), fontStyle, fontSize);
		// Under the Chinese locale, a font that cannot draw that character is swapped for the
		// named font, keeping the same style and size.
		if(FRContext.getLocale().equals(Locale.CHINA) && !frFont.canDisplay('宋')){
			frFont = FRFont.getInstance("宋体", fontStyle, fontSize);
		}
		frFont = getFontColor(c_font, frFont);
		if (c_font.getStrikeout()) {
			frFont = frFont.applyStrikethrough(true);
		}
		// Single and single-accounting map to 1, double and double-accounting map to 6, and any
		// other underline value leaves the font unchanged.
		if (c_font.getUnderline() == XSSFFont.U_NONE) {
			frFont = frFont.applyUnderline(0);
		} else if (c_font.getUnderline() == XSSFFont.U_SINGLE || c_font.getUnderline() == XSSFFont.U_SINGLE_ACCOUNTING) {
			frFont = frFont.applyUnderline(1);
		} else if (c_font.getUnderline() == XSSFFont.U_DOUBLE || c_font.getUnderline() == XSSFFont.U_DOUBLE_ACCOUNTING) {
			frFont = frFont.applyUnderline(6);
		}
		style = style.deriveFRFont(frFont);
		XSSFColor c_color = c_style.getFillForegroundColorColor();

		if (c_color != null) {
			byte[] b = c_color.getRgb();
			// When the RGB is missing, empty, or its first byte is -1, the tinted RGB is used
			// instead.
			if (b ==null || b.length == 0 || b[0] == -1){
				b = c_color.getRgbWithTint();
			}
			style = style.deriveBackground(ColorBackground.getInstance(getStyleColor(b)));
		}

		style = ExcelReportImporter.getStyle(c_style.getAlignment(), c_style.getVerticalAlignment(), style);
		if (c_style.getWrapText()) {
			// Wrapped text maps to text style 0, and unwrapped text maps to 1.
			style = style.deriveTextStyle(0);
		} else {
			style = style.deriveTextStyle(1);
		}

		//旋转角度
		style = style.deriveRotation(c_style.getRotation());

		Color tColor = null, lColor = null, dColor = null, rColor = null;
		// All four border colors come from the top border's color when it is set. Otherwise each
		// side keeps the current style's color.
		if (c_style.getTopBorderXSSFColor() != null) {
			tColor = getStyleColor(c_style.getTopBorderXSSFColor().getRgb());
			lColor = getStyleColor(c_style.getTopBorderXSSFColor().getRgb());
			dColor = getStyleColor(c_style.getTopBorderXSSFColor().getRgb());
			rColor = getStyleColor(c_style.getTopBorderXSSFColor().getRgb());
		}
		style = style.deriveBorder(
				ExcelReportImporter.getBorderStyle(c_style.getBorderTop()), tColor == null ? style.getBorderTopColor() : tColor,
				ExcelReportImporter.getBorderStyle(c_style.getBorderBottom()), dColor == null ? style.getBorderBottomColor() : dColor,
				ExcelReportImporter.getBorderStyle(c_style.getBorderLeft()), lColor == null ? style.getBorderLeftColor() : lColor,
				ExcelReportImporter.getBorderStyle(c_style.getBorderRight()), rColor == null ? style.getBorderRightColor() : rColor);
		return style;
	}

	/**
	 * 导入Excel扩展里边的颜色转换
	 *
	 * @param excelcolor Excel颜色的RGB字节
	 * @return 对应的颜色
	 */
	private Color getStyleColor(byte[] excelcolor) {
		// A missing RGB falls back to black.
		if (excelcolor == null) {
			return Color.BLACK;
		}
		int[] color = null;
		color = new int[excelcolor.length];
		for (int i = 0; i < excelcolor.length; i++) {
			// Java bytes are signed, so adding 256 restores 0–255. For example, -1 becomes 255.
			if (excelcolor[i] < 0) {
				color[i] = excelcolor[i] + 256;
			} else {
				color[i] = excelcolor[i];
			}
		}
		// Only the first three entries are read, as red, green and blue.
		return new Color(color[0], color[1], color[2]);
	}

	private FRFont getFontColor(XSSFFont font, FRFont frFont) {
		XSSFColor c_color = font.getXSSFColor();
		Color color = null;
		// The font is set to black when it has no color or its color has no RGB.
		if (c_color != null) {
			byte[] b = c_color.getRgb();
			if (b != null) {
				color = getStyleColor(b);
				if (color != null) {
					frFont = frFont.applyForeground(color);
				}
			} else {
				frFont = frFont.applyForeground(new Color(0, 0, 0));
			}
		} else {
			frFont = frFont.applyForeground(new Color(0, 0, 0));
		}
		return frFont;
	}

}
