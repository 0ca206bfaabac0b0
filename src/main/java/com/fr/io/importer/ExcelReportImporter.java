/*
 * Converts an Excel binary workbook, read through Apache POI's HSSF classes, into a report
 * template, and copies the values of an Excel-derived template into a fillable write workbook. The
 * template path opens the POIFS container and collects every picture with its sheet and anchor. It
 * then copies each sheet's print setup, margins, row heights, column widths, merged spans, values
 * and converted styles, and finally places that sheet's pictures in their anchor cells. The fill
 * path pairs sheets by index and looks for expand cells whose size is uncertain. It either inserts
 * rows or columns for the Excel data found under matching title texts, or copies values cell by
 * cell at the same coordinates. It then recalculates each sheet, refreshes present values and
 * shrinks rows or columns to fit. An optional UploadProgress taken from the caller's map receives
 * sheet and row positions in both paths.
 */
package com.fr.io.importer;

import com.fr.base.BaseUtils;
import com.fr.base.CoreDecimalFormat;
import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.WriteECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.expand.ExpandCell;
import com.fr.report.core.expand.ExpandCellGroup;
import com.fr.report.core.expand.ValueCell;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;
import com.fr.stable.xml.FRFile;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperties;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.hssf.record.EscherAggregate;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.fr.web.core.action.UploadProgress;
import com.fr.write.WriteException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Instance methods build a template WorkBook from a stream; the static methods fill a
 * WriteWorkBook and provide the style, format and picture helpers.
 */
public class ExcelReportImporter {

    /**
     * Compared with POI's raw width of every visited column; a column whose width equals this
     * value keeps the report's own width, and any other width is converted and applied.
     */
    private int DEFAULT_EXCEL_CELL_WIDTH = 8; //excel中默认单元格宽度
    /**
     * Divisor for the horizontal anchor offsets dx1 and dx2 in getCol0; the vertical offsets in
     * getRow0 are divided by 0xff instead.
     */
    private static int KILO = 1023;
    /**
     * Number of mismatched cells that matchReportToVerify tolerates; at 0 the first mismatch stops
     * the check and the match is discarded.
     */
    private static final int EXCEL_IMPORT_UC_MAPPING_ERR_SIZE = 0;


    /**
     * Passes an empty context map, so no UploadProgress is found and no progress is reported.
     */
    public WorkBook generateWorkBookByStream(InputStream in) throws Exception {
        return generateWorkBookByStream(in, new HashMap());
    }

    /**
     * The map may carry an UploadProgress under UploadProgress.PROGRESS_KEY. The book comes from
     * TemplateBookAdapter and is cast to WorkBook, so that adapter's book must be one.
     */
    public WorkBook generateWorkBookByStream(InputStream in, Map map) throws Exception {
        // read Excel file
        return (WorkBook) generate(in, new TemplateBookAdapter(), map);
    }

    /**
     * Excel导入
     *
     * @param inputStream 输入字节流
     * @param bookAdapter BOOK 适配器
     * @return 模板
     * @throws Exception 抛出异常
     */
    private FineBook generate(InputStream inputStream, TemplateBookAdapter bookAdapter, Map map)
        throws Exception {
        POIFSFileSystem fs;
        UploadProgress progress = null;
        try {
            // A failure to parse the POIFS container is rethrown as a new IOException with a
            // localized message, and the original exception is not attached as its cause.
            fs = new POIFSFileSystem(inputStream);
        } catch (IOException e) {
            throw new IOException(Inter.getLocText("NS_exception_readExcelError"));
        }
        // Errors from HSSFWorkbook while reading the records propagate to the caller unchanged.
        HSSFWorkbook workBook = new HSSFWorkbook(fs);

        /* 获取空 BOOK */
        FineBook book = bookAdapter.getBookInstance();

        //主要是为了做图片导入的起止行列位置匹配
        List pictureList = getAllPictures(workBook);
        int sheetCount = workBook.getNumberOfSheets(); // sheet count

        // The cast throws if the map holds another type under this key; when nothing is stored,
        // every later progress call is skipped.
        progress = (UploadProgress) map.get(UploadProgress.PROGRESS_KEY);
        if (progress != null) {
            progress.setSheetTotal(sheetCount);
        }
        // Sheets are converted in workbook order, each into a child report named after its sheet.
        // The picture list was built once for the whole workbook, so each sheet later filters it
        // by sheet.
        for (int i = 0; i < sheetCount; i++) {// sheets
            if (progress != null) {
                progress.setSheetIndex(i);
            }
            HSSFSheet sheet = workBook.getSheetAt(i); // HSSFSheet
            ECReport ecReport = bookAdapter.getChildReportInstance(workBook.getSheetName(i));
            ReportSettingsProvider reportAttr = ecReport.getReportSettings();

            //纸张设置
            PaperSettingProvider paper = reportAttr.getPaperSetting();
            HSSFPrintSetup ps = sheet.getPrintSetup();

            // POI returns header and footer margins in inches as doubles; they are narrowed to
            // float and become the report's header and footer heights.
            reportAttr.setHeaderHeight(new INCH((float)ps.getHeaderMargin()));
            reportAttr.setFooterHeight(new INCH((float)ps.getFooterMargin()));
            //横向为1, 纵向为0
            paper.setOrientation(ps.getLandscape() ? 1 : 0);
            // Left-to-right print order maps to page order 1, any other order to 0.
            reportAttr.setPageOrder(ps.getLeftToRight() ? 1 : 0);

            // The four sheet margins, also in inches, become the paper margins.
            Margin margin = paper.getMargin();
            margin.setTop(new INCH((float)sheet.getMargin(HSSFSheet.TopMargin)));
            margin.setLeft(new INCH((float)sheet.getMargin(HSSFSheet.LeftMargin)));
            margin.setBottom(new INCH((float)sheet.getMargin(HSSFSheet.BottomMargin)));
            margin.setRight(new INCH((float)sheet.getMargin(HSSFSheet.RightMargin)));
            //遍历单元格
            traverseByRows(ecReport, workBook, sheet, bookAdapter, pictureList, progress);

            //图片处理
            dealWithImage(sheet, ecReport, bookAdapter, pictureList);

        }
        // The stream is closed here only after every sheet has converted; an exception thrown
        // earlier leaves closing it to the caller.
        inputStream.close();
        return book;
    }

    /**
     * Walks every physical row from the first to the last index. Each existing row sets its
     * height, and each of its cell positions sets the column width. Each cell that is not a
     * covered part of a merged region is then added with its span, value and converted style. A
     * column's width is set again for every row that reaches it.
     */
    private void traverseByRows(ECReport ecReport, HSSFWorkbook workBook, HSSFSheet sheet,
                                TemplateBookAdapter bookAdapter, List pictureList, Object progress) {
        // getLastRowNum is an index, not a count. For rows 0 to 9 the total reported to the
        // progress is 9, and the index runs from 0 to 9.
        int rowTotal = sheet.getLastRowNum();
        int startRow = sheet.getFirstRowNum();
        if (progress != null) {
            ((UploadProgress) progress).setRowTotal(rowTotal - startRow);
        }
        for (int i = startRow; i <= rowTotal; i++) {
            // 遍历一行的单元格
            if (progress != null) {
                ((UploadProgress) progress).setRowIndex(i - startRow);
            }
            // Row indexes with no row object are skipped, so those rows keep the report's default
            // height.
            HSSFRow row = sheet.getRow(i);
            if (row == null) {
                continue;
            }
            // POI stores row height in twentieths of a point; for example, 300 becomes 15 pt.
            ecReport.setRowHeight(i, new PT(row.getHeight() / 20f));

            //getFirstCellNum有可能小于0，故这里这样处理
            short lastCellNum = row.getLastCellNum();
            // The start is clamped to 0, and j runs to lastCellNum inclusive; a position with no
            // cell only sets the column width and is then skipped.
            for (int j = Math.max(0, row.getFirstCellNum()); j <= lastCellNum; j++) {
                //单元格宽度
                if (sheet.getColumnWidth((short)j) != DEFAULT_EXCEL_CELL_WIDTH) { // 默认值
                    //将excel的列宽换算为OLDPIX
                    ecReport.setColumnWidth(j, new OLDPIX((short)(sheet.getColumnWidth((short)j)/34.742)));
                }
                // The width step above runs before this lookup, so a column gets its width even
                // when the cell here is empty.
                HSSFCell hssfCell = row.getCell((short)j); // 得到单元格
                //跳过合并区域中非首列首行的单元格
                if (hssfCell == null || isHiddenMergedCell(sheet, j, i)) {
                    continue;
                }
                // The call returns {columnSpan, rowSpan} for the first merged region that contains
                // the cell, or an empty array. For example, a region covering B2:D3 gives {3, 2},
                // and a cell outside any region keeps the 1 by 1 default.
                int[] cols = getMergetColumnRow(sheet, j, i);
                int columnSpan = 1;
                int rowSpan = 1;
                if (cols != null && cols.length > 0) {
                    columnSpan = cols[0];
                    rowSpan = cols[1];
                }
                // ExcelUtils turns the HSSF cell into the value stored in the report cell, and
                // createStyle builds its style from the cell's HSSF style.
                Object value = ExcelUtils.getHSSFCellValue(hssfCell);
                bookAdapter.addNewCellElement(ecReport, j, i, columnSpan, rowSpan, value)
                    .setStyle(createStyle(workBook, hssfCell));
            }
        }
    }

    //图片处理
    private void dealWithImage(HSSFSheet sheet, ECReport ecReport, TemplateBookAdapter bookAdapter,
                               List pictureList) {
        // Each picture of the whole workbook is checked against this sheet. A picture that belongs
        // here with a valid anchor becomes an image value, 1 by 1, in its top-left anchor cell.
        // Any exception stops the remaining pictures of this sheet and is only logged at debug
        // level.
        try {
            for (int i = 0; i < pictureList.size(); i++) {
                ExcelPicture excelPicture = (ExcelPicture)pictureList.get(i);
                ColumnRow colRow = excelPicture.getLeftTopColumnRow();
                if (shouldSetImageToCellValue(sheet, ecReport, excelPicture, colRow)) {
                    // BaseUtils decodes the raw picture bytes into an image.
                    BufferedImage image = BaseUtils.readImage(new ByteArrayInputStream(excelPicture.getData()));
                    bookAdapter.addNewCellElement(ecReport, colRow.column, colRow.row, 1, 1, image);
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().debug(e.getMessage());
        }
    }

    /**
     * Requires the picture's sheet to equal this sheet by ComparatorUtils.equals, and requires a
     * top-left column and row that are not -1.
     */
    private boolean shouldSetImageToCellValue(HSSFSheet sheet, ECReport ecReport, ExcelPicture excelPicture, ColumnRow colRow) {
        return ComparatorUtils.equals(sheet, excelPicture.getSheet())
                //excel定位错误的图片不导入
                && colRow != null && colRow.column != -1 && colRow.row != -1;
    }

    /**
     * Returns the image of the first picture on this sheet whose anchor starts and ends in cell
     * (x, y), or null. The matched picture is removed from the shared list so that a later lookup
     * cannot return it again. The loop breaks right after the removal, so the index does not shift
     * under it. A decoding failure is logged and also yields null.
     */
    private BufferedImage getImageValue(HSSFSheet sheet, int x, int y, List pictureList) {
        BufferedImage image = null;
        try {
            for (int i = 0; i < pictureList.size(); i++) {
                ExcelPicture excelPicture = (ExcelPicture)pictureList.get(i);
                if (ComparatorUtils.equals(sheet, excelPicture.getSheet())) {
                    // getColumnRow yields (-1, -1) for a picture that spans more than one cell, so
                    // only single-cell pictures can match here.
                    if (excelPicture.getColumnRow().column == x && excelPicture.getColumnRow().row == y) {
                        image = BaseUtils.readImage(new ByteArrayInputStream(excelPicture.getData()));
                        pictureList.remove(excelPicture);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().debug(e.getMessage());
        }
        return image;
    }

    /**
     * 判断该单元格是否处于合并区域中且不是该区域的首列首行
     *
     * @param sheet   表
     * @param i-列 j-行
     * @return 是合并区域中被隐藏的单元格
     */
    private boolean isHiddenMergedCell(HSSFSheet sheet, int i, int j) {
        // The first argument is the column and the second the row; traverseByRows passes them in
        // that order. Every merged region is scanned for every cell, and the first region that
        // contains the cell decides. For a region with columns 0 to 1 and rows 0 to 1, cell (0, 0)
        // is not hidden but (1, 0) is.
        for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
            Region region = sheet.getMergedRegionAt(k);
            if (columnRowInRegion(region, i, j)) {
                return region.getColumnFrom() != i || region.getRowFrom() != j;
            }
        }
        return false;
    }

    /**
     * Both bounds are inclusive in both directions, so a single-cell region contains exactly its
     * own cell.
     */
    private boolean columnRowInRegion(Region region, int i, int j) {

        return region.getColumnFrom() <= i && region.getColumnTo() >= i
            && region.getRowFrom() <= j && region.getRowTo() >= j;
    }

    /**
     * 返回该单元格合并的行列范围组成的数组
     */
    private int[] getMergetColumnRow(HSSFSheet sheet, int i, int j) {
        // Like isHiddenMergedCell, this uses the first containing region. A region with columns 2
        // to 4 and rows 1 to 2 gives {4 - 2 + 1, 2 - 1 + 1} = {3, 2}.
        for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
            Region region = sheet.getMergedRegionAt(k);
            if (columnRowInRegion(region, i, j)) {
                return new int[]{region.getColumnTo() - region.getColumnFrom() + 1, region.getRowTo() - region.getRowFrom() + 1};
            }
        }
        return new int[0];
    }

    /**
     * Starts from Style.DEFAULT_STYLE and reassigns each derive result in turn. The steps are
     * number format, font, background, alignment, wrapping, rotation and then borders, so each
     * step builds on all earlier ones.
     */
    private Style createStyle(HSSFWorkbook hssfWorkbook, HSSFCell hssfCell) {

        if (hssfCell == null)
            return Style.DEFAULT_STYLE;

        Style style = Style.DEFAULT_STYLE;
        HSSFCellStyle hssfCellStyle = hssfCell.getCellStyle();

        short dataTypeIndex = hssfCellStyle.getDataFormat();
        // The data format index is resolved to its pattern text; a null pattern leaves the style
        // without a format.
        String pattern = hssfWorkbook.createDataFormat().getFormat(dataTypeIndex);// get type
        style = format(pattern, style).deriveFRFont(createFontStyle(hssfWorkbook, hssfCellStyle));
        //用填充前景色作为背景色
        Color backgroundColor = createColor(hssfWorkbook, hssfCellStyle.getFillForegroundColor());
        if (backgroundColor != null) {
            style = style.deriveBackground(ColorBackground.getInstance(backgroundColor));
        }
        // Alignment is mapped through the public getStyle helper, which also handles every code
        // other than the ones it names.
        style = getStyle(hssfCellStyle.getAlignment(), hssfCellStyle.getVerticalAlignment(),
                style);
        //0为自动换行, 1为单行
        style =
                hssfCellStyle.getWrapText() ? style.deriveTextStyle(0)
                        : style.deriveTextStyle(1);

        // POI's rotation value is passed through unchanged.
        style = style.deriveRotation(hssfCellStyle.getRotation());
        //获取边框类型
        style = createBorderStyle(style, hssfWorkbook, hssfCellStyle);

        return style;
    }

    /**
     * Builds an FRFont from the HSSF font of the cell style. The name, bold and italic flags and
     * the point size come first, then the locale fallback, colour, strikethrough and underline.
     * Font.BOLD is 1 and Font.ITALIC is 2, so a bold italic font gets style 3.
     */
    private FRFont createFontStyle(HSSFWorkbook hssfWorkbook, HSSFCellStyle hssfCellStyle) {
        HSSFFont hssfFont = hssfWorkbook.getFontAt(hssfCellStyle.getFontIndex());

        int fStyle = Font.PLAIN;
        if (hssfFont.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
            fStyle += Font.BOLD;
        }
        if (hssfFont.getItalic()) {
            fStyle += Font.ITALIC;
        }

        // Excel字体大小是磅值
        short fSize = hssfFont.getFontHeightInPoints();

        // The size is taken as POI's whole-point height.
        FRFont resultFRFont = FRFont.getInstance(hssfFont.getFontName(), fStyle, fSize);

        // 中文环境下, 如果字体不能显示中文, 则赋值为宋体
        if (ComparatorUtils.equals(FRContext.getLocale(), Locale.CHINA) && !resultFRFont.canDisplay('宋')) {
            // The fallback applies only when the locale equals Locale.CHINA and the font cannot
            // display the test character; style and size are kept.
            resultFRFont = FRFont.getInstance("宋体", fStyle, fSize);
        }
        // An automatic or unknown font colour leaves the foreground as FRFont.getInstance set it.
        Color color = createColor(hssfWorkbook, hssfFont.getColor());
        if (color != null) {
            resultFRFont = resultFRFont.applyForeground(color);
        }
        if (hssfFont.getStrikeout()) {
            resultFRFont = resultFRFont.applyStrikethrough(true);
        }
        // Underline codes not listed in this chain leave the font's underline as created.
        if (hssfFont.getUnderline() == HSSFFont.U_NONE) {
            resultFRFont = resultFRFont.applyUnderline(0);
        } else if (hssfFont.getUnderline() == HSSFFont.U_SINGLE ||
                hssfFont.getUnderline() == HSSFFont.U_SINGLE_ACCOUNTING) {
            resultFRFont = resultFRFont.applyUnderline(1);
        } else if (hssfFont.getUnderline() == HSSFFont.U_DOUBLE ||
                hssfFont.getUnderline() == HSSFFont.U_DOUBLE_ACCOUNTING) {
            //双下划线
            resultFRFont = resultFRFont.applyUnderline(6);
        }
        return resultFRFont;
    }

    //边框颜色取不到时沿用原样式的颜色
    private Style createBorderStyle(Style style, HSSFWorkbook hssfWorkbook, HSSFCellStyle hssfCellStyle) {
        Color borderTopColor = createColor(hssfWorkbook, hssfCellStyle.getTopBorderColor());
        Color borderLeftColor = createColor(hssfWorkbook, hssfCellStyle.getLeftBorderColor());
        Color borderBottomColor = createColor(hssfWorkbook, hssfCellStyle.getBottomBorderColor());
        Color borderRightColor = createColor(hssfWorkbook, hssfCellStyle.getRightBorderColor());
        return style.deriveBorder(getBorderStyle(hssfCellStyle.getBorderTop()), borderTopColor == null ? style.getBorderTopColor() : borderTopColor,
                getBorderStyle(hssfCellStyle.getBorderBottom()), borderBottomColor == null ? style.getBorderBottomColor() : borderBottomColor,
                getBorderStyle(hssfCellStyle.getBorderLeft()), borderLeftColor == null ? style.getBorderLeftColor() : borderLeftColor,
                getBorderStyle(hssfCellStyle.getBorderRight()), borderRightColor == null ? style.getBorderRightColor() : borderRightColor);

    }

    /**
     * Any horizontal code other than centre or right, such as general, fill or justify, maps to 2.
     * Any vertical code other than top or bottom, including justify, maps to 0.
     */
    public static Style getStyle(short halign, short valign, Style style) {
        //水平对齐: 居中0, 靠右4, 靠左2
        if (halign == HSSFCellStyle.ALIGN_CENTER) {
            style = style.deriveHorizontalAlignment(0);
        } else if (halign == HSSFCellStyle.ALIGN_RIGHT) {
            style = style.deriveHorizontalAlignment(4);
        } else {
            style = style.deriveHorizontalAlignment(2);
        }

        //垂直对齐: 靠上1, 靠下3, 居中0
        if (valign == HSSFCellStyle.VERTICAL_TOP) {
            style = style.deriveVerticalAlignment(1);
        } else if (valign == HSSFCellStyle.VERTICAL_BOTTOM) {
            style = style.deriveVerticalAlignment(3);
        } else {
            style = style.deriveVerticalAlignment(0);
        }
        return style;
    }

    /**
     * Maps an Excel number format pattern to a java Format. "@" gives a text format, "General" in
     * any case gives a null format, and any other pattern is trimmed, cut down and parsed by
     * DecimalFormat. If the parse throws, an error is logged and the style comes back without a
     * format. For example, "#,##0.00_);(#,##0.00)" is cut at "_);" to "#,##0.00" and used as that,
     * and "0.00_" loses its trailing underscore.
     */
    public static Style format(String pattern, Style style) {
        try {
            if (pattern == null
            )
                return style;
            else {
                Format formator;
                if (ComparatorUtils.equals(pattern, "@")) {
                    formator = TextFormat.getInstance();

                } else if (ComparatorUtils.equals(pattern.toUpperCase(), "GENERAL"))
                    formator = null;
                else {
                    // Only one of the two cut rules runs. A trailing underscore wins, and
                    // otherwise the text is cut at the first "_);" and a leading "_(*" is then
                    // stripped.
                    String sub = pattern.trim();
                    if (sub.endsWith("_")) {
                        sub = sub.substring(0, sub.length() - 1);
                    } else {
                        int i = sub.indexOf("_);");
                        if (i != -1) {
                            sub = sub.substring(0, i);
                        }
                        if (sub.startsWith("_(*")) {
                            sub = sub.substring(3);
                        }
                    }
                    // 将常见的千分位格式简化为java可识别的格式
                    if (sub.indexOf("#,##0_") != -1) {
                        // The grouped decimal check runs second, so a pattern containing
                        // "#,##0.00" ends as "#,##0.00" even if the first check matched.
                        sub = "#,##0";
                    }
                    if (sub.indexOf("#,##0.00") != -1) {
                        sub = "#,##0.00";
                    }

                    int plusIndex = -1;
                    // Only the first plus sign is removed; for example, "+0.0" becomes "0.0".
                    if ((plusIndex = sub.indexOf("+")) != -1) {
                        sub = sub.substring(0, plusIndex) + sub.substring(plusIndex + 1);
                    }

                    DecimalFormat decimalFormat = new DecimalFormat();
                    decimalFormat.applyPattern(sub);

                    // CoreDecimalFormat is given both the parsed DecimalFormat and the simplified
                    // pattern text.
                    formator = new CoreDecimalFormat(decimalFormat, sub);
                }
                return style.deriveFormat(formator);
            }
        } catch (Exception e) {
            FRContext.getLogger().error("Excel format pattern not supported by java");
        }

        return style;
    }

    /**
     * Looks up the index in the workbook's custom palette. It returns null when the index has no
     * colour or is the automatic colour, and otherwise builds a java Color from the 0 to 255 RGB
     * triplet.
     */
    private Color createColor(HSSFWorkbook hssfWorkbook, short color) {
        HSSFColor hssfColor = hssfWorkbook.getCustomPalette().getColor(color);

        if (hssfColor == null) {
            return null;
        }

        if (hssfColor instanceof HSSFColor.AUTOMATIC) {
            return null;
        }

        short[] colors = hssfColor.getTriplet();
        return new Color(colors[0], colors[1], colors[2]);
    }

    /**
     * Codes 1 to 13 pass through as the same number; 0, negative codes and codes above 13 give 0.
     */
    public static int getBorderStyle(short hssfBorder) {
        //Excel边框类型1~13对应相同编号的线型, 其余为无边框
        switch (hssfBorder) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            default:
                return 0;
        }
    }


    /**
     * Pairs one picture's bytes with the workbook, the sheet and the Escher client anchor that
     * place it. The anchor getters below feed the cell-position methods.
     */
    public static class ExcelPicture {
        private final HSSFWorkbook workbook;
        private final HSSFSheet sheet;
        private final HSSFPictureData data;
        private final EscherClientAnchorRecord clientAnchor;

        public ExcelPicture(HSSFWorkbook workbook, HSSFSheet sheet, HSSFPictureData data,
                            EscherClientAnchorRecord clientAnchor) {
            this.workbook = workbook;
            this.sheet = sheet;
            this.data = data;
            this.clientAnchor = clientAnchor;
        }

        public HSSFWorkbook getWorkbook() {
            return workbook;
        }

        public HSSFSheet getSheet() {
            return sheet;
        }

        public EscherClientAnchorRecord getClientAnchor() {
            return clientAnchor;
        }

        public HSSFPictureData getPictureData() {
            return data;
        }

        /**
         * Returns the bytes held by the HSSF picture data; dealWithImage and getImageValue decode
         * them.
         */
        public byte[] getData() {
            return data.getData();
        }

        public String suggestFileExtension() {
            return data.suggestFileExtension();
        }

        /**
         * Yields a position only for a picture that starts and ends in one cell. An anchor with
         * col1 = col2 = 2 and row1 = row2 = 5 gives (2, 5); with col2 = 3 it gives (-1, -1).
         */
        public ColumnRow getColumnRow() {
            if (getRow1() != getRow2() || getCol1() != getCol2()) {
                return ColumnRow.valueOf(-1, -1);
            }
            return ColumnRow.valueOf(getCol1(), getRow1());
        }

        /**
         * Returns the first anchor cell whatever the span, which is what dealWithImage places the
         * image into.
         */
        public ColumnRow getLeftTopColumnRow() {
            return ColumnRow.valueOf(getCol1(), getRow1());
        }

        /**
         * For a single-row anchor this returns that row. Otherwise the heights of rows row1 to
         * row2 are collected, the dy offsets are scaled by 0xff against the first and last heights
         * in integer arithmetic, and getCenter picks the row offset that is added to row1.
         */
        public short getRow0() {
            short row1 = getRow1();
            short row2 = getRow2();
            if (row1 == row2) {
                return row1;
            }

            int[] range = new int[row2 - row1 + 1];
            for (int i = 0; i < range.length; i++) {
                range[i] = getRowHeight(row1 + i);
            }
            return (short)(row1 + getCenter(range, (getDy1() * range[0]) / 0xff, (getDy2() * range[range.length - 1]) / 0xff));
        }

        /**
         * Rows without a row object count with the sheet's default row height.
         */
        private short getRowHeight(int row) {
            HSSFRow hRow = sheet.getRow(row);
            return hRow == null ? sheet.getDefaultRowHeight() : hRow.getHeight();
        }

        /**
         * Same scheme as getRow0 across columns, using POI column widths and KILO to scale the dx
         * offsets.
         */
        public short getCol0() {
            short col1 = getCol1();
            short col2 = getCol2();
            if (col1 == col2) {
                return col1;
            }

            int[] range = new int[col2 - col1 + 1];
            for (int i = 0; i < range.length; i++) {
                range[i] = sheet.getColumnWidth((short)(col1 + i));
            }
            return (short)(col1 + getCenter(range, (getDx1() * range[0]) / KILO, (getDx2() * range[range.length - 1]) / KILO));
        }

        /**
         * Sums the first entry minus col1, the middle entries and col2, halves that sum and adds
         * col1 back. It then adds widths to cLen, which starts at range[0], until cLen reaches
         * that point, and returns the count of additions. For range {100, 100, 100}, col1 = 20 and
         * col2 = 50, the sum is 230 and the point is 135. One step brings cLen from 100 to 200, so
         * the result is 1.
         */
        protected int getCenter(int[] range, int col1, int col2) {
            int len = range[0] - col1 + col2;
            for (int i = 1; i < range.length - 1; i++) {
                len += range[i];
            }
            len = (len / 2) + col1;
            int cLen = range[0], i = 0;
            while (len > cLen) {
                cLen += range[i];
                i++;
            }
            return i;
        }

        /**
         * The four cell coordinates and four offsets below are read directly from the client
         * anchor record each time they are called.
         */
        public short getCol1() {
            return clientAnchor.getCol1();
        }

        public short getCol2() {
            return clientAnchor.getCol2();
        }

        public short getRow1() {
            return clientAnchor.getRow1();
        }

        public short getRow2() {
            return clientAnchor.getRow2();
        }

        public short getDx1() {
            return clientAnchor.getDx1();
        }

        public short getDx2() {
            return clientAnchor.getDx2();
        }

        public short getDy1() {
            return clientAnchor.getDy1();
        }

        public short getDy2() {
            return clientAnchor.getDy2();
        }
    }

    /**
     * Holds what getClientAnchorRecords finds for one picture shape: its sheet, its client anchor
     * and the picture index read from the shape's properties.
     */
    private static class ClientAnchorInfo {
        public HSSFSheet sheet;
        public EscherClientAnchorRecord clientAnchorRecord;
        public int blipIndex; //1-based index into workbook.getAllPictures()

        public ClientAnchorInfo(HSSFSheet sheet, EscherClientAnchorRecord clientAnchorRecord, int blipIndex) {
            this.sheet = sheet;
            this.clientAnchorRecord = clientAnchorRecord;
            this.blipIndex = blipIndex;
        }
    }

    /*ExcelImport extends cell data to report*/

    /**
     * 读excel文件的所有数据导入相应的report
     *
     * @param wrb         目标报表
     * @param stable      数据源
     * @param watemplet   由excel数据生成的报表
     * @param loadContext 计算上下文, 同时用作进度道具
     */
    public static void importExcel2Book(WriteWorkBook wrb, TableDataSource stable, TemplateWorkBook watemplet, Map loadContext) throws WriteExcelImportException, Exception {
        // Uses isOnlyFill = true, so only cells that carry a widget receive Excel values.
        importExcel2Book(wrb, stable, watemplet, loadContext, true);
    }

    /**
     * For each pair of sheets, this collects the uncertain expand cells, imports the data through
     * doImportByUnCertain and keeps the cells that have a present. Then every sheet is
     * recalculated and resized, and the elapsed time is logged.
     */
    public static void importExcel2Book(WriteWorkBook wrb, TableDataSource stable, TemplateWorkBook watemplet, Map loadContext, boolean isOnlyFill) throws Exception {

        long start = System.currentTimeMillis();

        // A fresh UploadProgress is used when the context has none, so the calls below need no
        // null checks; that object is not put into loadContext.
        UploadProgress progress = (UploadProgress) loadContext.get(UploadProgress.PROGRESS_KEY);
        if (progress == null) {
            progress = new UploadProgress();
        }

        // When either workbook is null, only the timing message is logged.
        if (watemplet != null && wrb != null) {
            // Sheets are paired by index up to the smaller report count; any extra sheets on
            // either side are ignored.
            int num = Math.min(watemplet.getReportCount(), wrb.getReportCount());

            // One list per sheet of cells whose present value must be computed again; a skipped
            // sheet leaves its entry null, and recalculateAfterImport checks for that.
            List[] dealedCells = new List[num];

            progress.setSheetTotal(num);
            for (int index = 0; index < num; index++) {// 按Sheet循环,单独处理每个sheet

                progress.setSheetIndex(index);
                ECReport er = (ECReport) watemplet.getReport(index);//excel数据所在的sheet
                WriteECReport wr = wrb.getWriteReport(index);//报表实时状态，主要是把数据贴上

                // The sheet is skipped when either report at this index is missing.
                if (er == null || wr == null) {
                    continue;
                }

                List presentCells = new ArrayList();

                List cells = wr.findUnCertainWriteExpandRect();

                boolean hasExpandWidget = false;

                int limitRow = -1;
                int limitCol = -1;

                List futchNeedCell = null;//需要追加导入的扩展格子

                // The limits cover every uncertain cell, even one left out of futchNeedCell
                // because it has no widget. A cell at row 3 with rowSpan 2 gives bottom row 3 + 2
                // - 1 = 4.
                if (cells != null && !cells.isEmpty()) {
                    futchNeedCell = new ArrayList();
                    int pc_len = cells.size();
                    for (int i = 0; i < pc_len; i++) {
                        //遍历所有不确定扩展格子
                        TemplateCellElement tce = (TemplateCellElement) cells.get(i);
                        // With isOnlyFill, only uncertain cells with a widget are candidates for
                        // appending. Otherwise every uncertain cell is a candidate, and any one
                        // cell makes hasExpandWidget true.
                        if (isOnlyFill) {
                            if (tce.getWidget() != null) {
                                futchNeedCell.add(tce);
                                hasExpandWidget = true;
                            }
                        } else {
                            futchNeedCell.add(tce);
                            hasExpandWidget = true;
                        }
                        int row = tce.getRow() + tce.getRowSpan() - 1;
                        int col = tce.getColumn() + tce.getColumnSpan() - 1;
                        limitRow = Math.max(row, limitRow);//确定一个sheet中最大行、列
                        limitCol = Math.max(col, limitCol);

                    }
                }

                //有需要追加的扩展格子时按扩展方向插入行列后导入, 否则逐格导入
                doImportByUnCertain(wr, er, hasExpandWidget, isOnlyFill, limitRow, limitCol, cells, futchNeedCell, presentCells);

                // Stores the cells that setValue4ExcelImport collected for this sheet.
                dealedCells[index] = presentCells;

            }

            // Recalculation starts only after every sheet is filled, and size adjustment runs
            // after it on every report of the write workbook.
            recalculateAfterImport(wrb, num, loadContext, dealedCells);

            modifySizeAfterImport(wrb);
        }


        long now = System.currentTimeMillis();

        // Logs the elapsed milliseconds under a localized message.
        FRContext.getLogger().info(Inter.getLocText(new String[]{"Utils-Import_Excel_Data", "INFO-Time_Taken", "Milliseconds"}, new String[]{"", now - start + ""}));

    }


    /**
     * First tries the uncertain expansion, when there are candidates. When that returns false, or
     * there were no candidates, it falls back to copying the Excel value at each write cell's own
     * column and row. Null Excel values leave the write cell untouched.
     */
    private static void doImportByUnCertain(WriteECReport wr, ECReport er, boolean hasExpandWidget, boolean isOnlyFill,
                                            int limitRow, int limitCol, List cells, List futchNeedCell, List presentCells) throws Exception {
        if (hasExpandWidget) {

            int commPartCR;

            // The direction of the first uncertain cell decides for the whole sheet, and that
            // cell's row or column becomes the start of the expanding part.
            TemplateCellElement firstUnCertain = (TemplateCellElement) cells.get(0);//第一个不确定扩展格子
            //扩展方向为1时按列扩展，否则按行扩展
            boolean isByRow = firstUnCertain.getCellExpandAttr().getDirection() != CellExpandAttr.LEFT_TO_RIGHT;


            if (isByRow) {
                //按照行扩展，是否需要进行导入
                commPartCR = firstUnCertain.getRow();
                // hasExpandWidget is replaced by the result, so a failed expansion still reaches
                // the cell-by-cell copy below.
                hasExpandWidget = dealWithUCImport(wr, er, firstUnCertain, commPartCR, isOnlyFill, futchNeedCell, presentCells, limitRow, er.getRowCount(), isByRow);

            } else {
                //按照列扩展，是否需要进行导入
                commPartCR = firstUnCertain.getColumn();
                // For column expansion, the column limit and the Excel column count are used in
                // place of the row values.
                hasExpandWidget = dealWithUCImport(wr, er, firstUnCertain, commPartCR, isOnlyFill, futchNeedCell, presentCells, limitCol, er.getColumnCount(), isByRow);

            }

        }


        // In the fallback, isOnlyFill again restricts the copy to cells with a widget.
        if (hasExpandWidget == false) {

            Iterator ite = wr.cellIterator();
            while (ite.hasNext()) {
                // 将该模板所有单元格都处理完毕
                WriteCellElement cell = (WriteCellElement) ite.next();
                if (isOnlyFill) {
                    if (cell.getWidget() != null) {
                        Object v = er.getCellValue(cell.getColumn(), cell.getRow());
                        if (v != null) {
                            setValue4ExcelImport(cell, v, presentCells);
                        }
                    }
                } else {
                    Object v = er.getCellValue(cell.getColumn(), cell.getRow());
                    if (v != null) {
                        setValue4ExcelImport(cell, v, presentCells);
                    }
                }
            }
        }
    }


    /**
     * Attempts the expansion in four steps. It finds the write-report positions mapped to the
     * expand area and checks the data beyond it against Excel. It then finds where the first
     * uncertain row or column sits now, inserts and collects the Excel rows, and pastes them. It
     * returns true only when more blocks were collected than the cell already has.
     */
    private static boolean dealWithUCImport(WriteECReport wr, ECReport er,
                                            TemplateCellElement firstUnCertain, int commPartCR,
                                            boolean isOnlyFill,
                                            List futchNeedCell,
                                            List presentCells,
                                            int limitCRNum,
                                            int totalCRNum,
                                            boolean isByRow) throws Exception {
        int[] rowMapping;
        // In each mapping array, the index is a row or column of the write report and the value is
        // compared with template row or column numbers.
        if (isByRow) {
            rowMapping = wr.getRowMappingArray();
        } else {
            rowMapping = wr.getColumnMappingArray();
        }

        //公用部分最后一行之后带数据的格子

        List exHasDatas = new ArrayList();

        // The result is -1 when no position maps to the limit.
        int exLastCRNum = getExLastRC(wr, rowMapping, limitCRNum, isByRow, exHasDatas);//把被改过函数、固定值的数取出来看与Excel是否匹配


        //公用部分最后一行在Excel中与模板中的行号差
        int commPartLastCRDis = matchReportToVerify(er, exLastCRNum, totalCRNum, Integer.MAX_VALUE, exHasDatas, isByRow);

        // The first write position mapped to the uncertain cell's template row or column; if none
        // exists, the method returns false without touching the report.
        int preCommPartCR = -1;
        for (int i = 0; i < rowMapping.length; i++) {
            if (rowMapping[i] == commPartCR) {
                preCommPartCR = i;
                break;
            }
        }


        if (preCommPartCR >= 0) {
            //1.提取UC扩展位置的优先规则
            //2.是否贴入
            List result = new ArrayList();
            TemplateCellElement cellElement = firstUnCertain;
            // The number of blocks the uncertain cell already has in the write report; only
            // positions after those are inserted.
            int initialExpandSize = wr.getBoxExpandSize(cellElement.getColumn(), cellElement.getRow());
            int appendCount = doAppendData(wr, er, preCommPartCR, limitCRNum, commPartCR, initialExpandSize, cellElement, totalCRNum, commPartLastCRDis, isByRow, result, futchNeedCell);
            // The appended count must be strictly greater than the existing size. An equal or
            // smaller count returns false, and the caller then copies cell by cell.
            if (appendCount > initialExpandSize) {

                //3.贴入
                setDataAfterAppend(wr, er, isByRow, isOnlyFill, preCommPartCR, presentCells, result, futchNeedCell);
                //4.则此区域已经做完
                return true;
            }
        }

        return false;

    }


    /**
     * Scans the mapping array from its end and returns the last index mapped exactly to limitRC,
     * or -1. Only indexes after that one, with mapping values above the limit, are examined, in
     * descending order. From them, cells with no present and no widget and with a non-blank string
     * or any Number value are collected. So exHasDatas starts with the cells of the last mapped
     * row or column.
     */
    private static int getExLastRC(WriteECReport wr, int[] rowMapping, int limitRC, boolean isByRow, List exHasDatas) {
        //公用部分的最后一行在Excel中的行号
        int exLastRC = -1;
        for (int i = rowMapping.length - 1; i >= 0; i--) {
            if (rowMapping[i] == limitRC) {
                exLastRC = i;
                break;
            } else if (rowMapping[i] > limitRC) {
                Iterator it = isByRow ? wr.getRow(i) : wr.getColumn(i);
                while (it.hasNext()) {
                    WriteCellElement tempCell = (WriteCellElement) it.next();
                    if (tempCell != null && tempCell.getPresent() == null && tempCell.getWidget() == null) {
                        Object v = tempCell.getValue();
                        if (v instanceof String) {
                            if (StringUtils.isNotBlank((String) v)) {
                                exHasDatas.add(tempCell);
                            }
                        } else if (v instanceof Number) {
                            exHasDatas.add(tempCell);
                        }
                    }
                }
            }
        }
        return exLastRC;
    }

    /**
     * 按扩展方向插入行列，并取出Excel中对应扩展格子的数据
     */
    private static int doAppendData(WriteECReport wr, ECReport er, int preCommPartCR, int exLastCRNum, int commPartCR, int initialExpandSize, TemplateCellElement cellElement, int tempLastCRNum, int commPartLastCRDis, boolean isByRow, List result, List futchNeedCell) throws Exception {
        //Excel中各扩展格子标题的定位
        Point[] commflowP = new Point[futchNeedCell.size()];
        int excelCommPartLastCRDis = matchReportForLocation(wr, er, commflowP, futchNeedCell, cellElement, isByRow);

        // commPartLastCRDis is Integer.MAX_VALUE when verification found nothing, and then the
        // last Excel line bounds the loop.
        int crUseful = Math.min(commPartLastCRDis, tempLastCRNum - 1);
        // The number of template lines in one expanding block. An uncertain cell on row 3 with the
        // limit on row 4 gives step 2.
        int step = exLastCRNum - commPartCR + 1;
        // Keeps the title line before the loop advances it; dealMergeCells needs it to turn Excel
        // rows back into write positions.
        int exAppendLastCR = excelCommPartLastCRDis;
        int appendCount = 0;
        int cLen = commflowP.length;
        // Nothing is inserted when no title was located, since matchReportForLocation then clears
        // every point.
        if (cLen > 0 && commflowP[0] != null) {
            // The count is the number of step-spaced Excel lines from the title line to crUseful -
            // 1, minus the blocks that already exist. With the example above, computeStepCount(2,
            // 8, 1) = 7, so 7 - initialExpandSize blocks are added.
            insertData(wr, cellElement, isByRow, preCommPartCR + initialExpandSize * step, step, computeStepCount(excelCommPartLastCRDis, crUseful - 1, step) - initialExpandSize);
        }
        Map mergeCells = new HashMap();

        while (excelCommPartLastCRDis < crUseful) {
            //从公用部分后延一行开始
            List temList = new ArrayList(cLen);
            // Points use x for the Excel row and y for the Excel column, so by row the column
            // comes from y, and by column the row comes from x.
            for(int i = 0; i < cLen; i++) {//取出每个扩展格子在Excel中对应的单元格
                if (commflowP[i] != null) {
                    CellElement tempCell = isByRow ? er.getCellElement(commflowP[i].y, excelCommPartLastCRDis + 1) : er.getCellElement(excelCommPartLastCRDis + 1, commflowP[i].x);
                    temList.add(tempCell);

                    // Each merged cell is recorded once, with the index of the title it was found
                    // under.
                    if(isMergeCell(tempCell) && !mergeCells.containsKey(tempCell)){//如果是合并单元格，放入Map中，将来设合并范围
                        mergeCells.put(tempCell, new Integer(i));
                    }

                }


            }

            // The loop ends early when no title points exist; otherwise each pass adds one list
            // and moves both positions on by one step.
            if (temList.isEmpty()) {
                break;
            } else {
                ++appendCount;
                result.add(temList);
            }
            preCommPartCR += step;//更新commPart
            excelCommPartLastCRDis += step;
        }


        try {
            // Failures while spanning merged cells are swallowed, so the data already collected is
            // still returned and pasted.
            dealMergeCells(wr, mergeCells, cellElement, exAppendLastCR, isByRow);//处理合并单元格
        } catch (Exception e) {
            // 合并单元格处理失败时忽略
        }



        return appendCount;
    }

    /**
     * Asks wr.simpleAppendData to append count blocks, anchored one step before the given
     * position, in the uncertain cell's column for rows or its row for columns.
     */
    private static void insertData(WriteECReport wr, TemplateCellElement cellElement, boolean isByRow, int position, final int step, int count) throws WriteException {
        if (isByRow) {
            wr.simpleAppendData(ColumnRow.valueOf(cellElement.getColumn(), position - step), false, count, true);
        } else {
            wr.simpleAppendData(ColumnRow.valueOf(position - step, cellElement.getRow()), false, count, true);
        }
    }

    /**
     * Counts the step-spaced positions from rouCR up to dstCR inclusive. For (2, 8, 3) it returns
     * (8 - 2) / 3 + 1 = 3, for positions 2, 5 and 8; it returns 0 when rouCR is past dstCR.
     */
    private static int computeStepCount(int rouCR, int dstCR, int step) {
        if (rouCR > dstCR) {
            return 0;
        } else {
            return  (dstCR - rouCR) / step + 1;
        }
    }

    /**
     * Null cells and 1 by 1 cells are not merged; a span above 1 in either direction is.
     */
    private static boolean isMergeCell(CellElement cc) {//是不是合并单元格
        if(cc == null){
            return false;
        } else if(cc.getRowSpan() > 1 || cc.getColumnSpan() > 1) {
            return true;
        }

        return false;
    }

    private static void dealMergeCells(WriteECReport wr, Map mergeCells, TemplateCellElement cellElement, int excelCommPartLastCRDis, boolean isByRow) {
        Iterator iterator = mergeCells.keySet().iterator();
        while(iterator.hasNext()){
            CellElement cc = (CellElement) iterator.next();
            int c = (Integer) mergeCells.get(cc);
            if(cc != null) {
                int col = isByRow ? cellElement.getColumn() + c : cellElement.getColumn() - 1 + cc.getColumn() - excelCommPartLastCRDis;
                int row = isByRow ? cellElement.getRow() - 1 + cc.getRow() - excelCommPartLastCRDis : cellElement.getRow() + c;

                if(cc.getRowSpan() > 1) {//设置原单元格为合并单元格，同时将合并范围内的单元格加入原单元格的扩展
                    int rowSpan = cc.getRowSpan();
                    for(int i = 0; i < rowSpan; i++) {
                        // Every cell down the span is set to the span's size and top row. For row
                        // expansion, more cells from wr are added to the first row expand group of
                        // each ValueCell.
                        CellElement temp = wr.getCellElement(col, row + i);
                        if(temp != null) {
                            temp.setRowSpan(rowSpan);
                            temp.setRow(row);
                            if(isByRow && temp instanceof ValueCell) {
                                List expandGroups = ((ValueCell)temp).getRowExpandGroups();
                                if(!expandGroups.isEmpty()) {
                                    ExpandCellGroup eg = (ExpandCellGroup) expandGroups.get(0);
                                    for(int j = 1; j< rowSpan; j++) {
                                        eg.addExpandCell((ExpandCell) wr.getCellElement(col + 1, row + j));//加入扩展格子
                                    }
                                }
                            }
                        }
                    }
                }
                if(cc.getColumnSpan() > 1) {//先改行后改列
                    int colSpan = cc.getColumnSpan();
                    for(int i = 0; i < colSpan; i++) {
                        // Every cell across the span is set to the span's size and left column;
                        // for column expansion, ValueCells get further cells in their first column
                        // expand group.
                        CellElement temp = wr.getCellElement(col + i, row);
                        if(temp != null) {
                            temp.setColumnSpan(colSpan);
                            temp.setColumn(col);
                        }
                        if(!isByRow && temp instanceof ValueCell) {
                            List expandGroups = ((ValueCell)temp).getColumnExpandGroups();
                            if(!expandGroups.isEmpty()) {
                                ExpandCellGroup eg = (ExpandCellGroup) expandGroups.get(0);
                                for(int j = 1; j< colSpan; j++) {
                                    eg.addExpandCell((ExpandCell) wr.getCellElement(col + j, row + 1));//加入扩展格子
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the Excel cell at line loc, along a row for row expansion or along a column otherwise.
     * A cell is returned only when its own column and row equal the requested position, so a cell
     * whose origin lies elsewhere gives null.
     */
    private static CellElement getExcelCell4Import(ECReport er, int column, int row, int loc, boolean isByRow) {
        if (isByRow) {
            CellElement temp = er.getCellElement(column, loc);
            if (temp != null && temp.getColumn() == column && temp.getRow() == loc)
                return temp;
        } else {
            CellElement temp = er.getCellElement(loc, row);
            if (temp != null && temp.getColumn() == loc && temp.getRow() == row)
                return temp;
        }

        return null;
    }


    /**
     * Callers pass their presentCells list as the third argument. The template's original value is
     * saved only while oriValue still holds Constants.INIT_NULL, so later imports keep the first
     * one. A null v is stored as null, and a cell with a present is added to the list each time it
     * is set.
     */
    private static void setValue4ExcelImport(WriteCellElement cell, Object v, List futchNeedCell) {
        if (cell.getOriValue() == Constants.INIT_NULL) {
            //记录模板原值
            cell.setOriValue(cell.getValue());
        }
        //附件转为FRFile
        if (v instanceof Attachment) {
            Attachment attachment = (Attachment) v;
            v = new FRFile(attachment.getType(), attachment.getFilename(), attachment.getBytes());
        }
        //公式来自excel的数据，转为结果公式
        else if (v instanceof Formula) {
            v = new ResultFormula((Formula) v);
        }

        cell.setValue(v);

        if (cell.getPresent() != null) {
            futchNeedCell.add(cell);
        }

    }

    /**
     * Copies Excel values into the common lines before the expanding part at matching coordinates,
     * then pastes each collected Excel line. preCommPartCR is the value found in dealWithUCImport,
     * since doAppendData's increments stay local. List entry j is paired with futchNeedCell entry
     * j by position, and line i goes i rows below (or i columns right of) that cell's template
     * position. Every pasted value is written, whatever isOnlyFill says.
     */
    private static void setDataAfterAppend(WriteECReport wr, ECReport er, boolean isByRow, boolean isOnlyFill, int preCommPartCR, List presentCells, List result, List futchNeedCell) {
        //先处理公用部分, 再处理预扩展部分

        int commPartLastCRDis = preCommPartCR;
        //处理公用部分
        for (int i = 0; i < commPartLastCRDis; i++) {
            Iterator it = isByRow ? wr.getRow(i) : wr.getColumn(i);
            while (it.hasNext()) {
                WriteCellElement cc = (WriteCellElement) it.next();

                if (isOnlyFill) {
                    if (cc.getWidget() != null) {
                        Object v = er.getCellValue(cc.getColumn(), cc.getRow());
                        if (v != null) {
                            setValue4ExcelImport(cc, v, presentCells);
                        }
                    }
                } else {
                    Object v = er.getCellValue(cc.getColumn(), cc.getRow());
                    if (v != null) {
                        setValue4ExcelImport(cc, v, presentCells);
                    }
                }
            }
        }
        //处理UC预扩展部分
        //贴入取出来的Excel部分
        int sumLen = result.size();
        for (int i = 0; i < sumLen; i++) {
            List temList = (List) result.get(i);//得到一排的格子
            int temListLen = temList.size();
            for (int j = 0; j < temListLen; j++) {

                CellElement ce = (CellElement) temList.get(j);
                //所有数据贴入
                TemplateCellElement tce = (TemplateCellElement) futchNeedCell.get(j);
                setValue4ExcelImport(isByRow ? wr.getWriteCellElement(tce.getColumn(), tce.getRow() + i) : wr.getWriteCellElement(tce.getColumn() + i, tce.getRow()), ce == null ? null : ce.getValue(), presentCells);
            }
        }
    }

    /**
     * Each sheet up to num is recalculated with loadContext first. Then each collected cell's
     * present is applied to its value through a fresh calculator. That calculator has the
     * cell-value name space and the write report set as its Report attribute, and sheets with a
     * null or empty list are skipped.
     */
    private static void recalculateAfterImport(WriteWorkBook wrb, int num, Map loadContext, List[] dealedCells) {
        //导入完成后重新计算
        for (int j = 0; j < num; j++) {
            WriteECReport wr = wrb.getWriteReport(j);
            wr.recalculate(null, loadContext);
            List lst = dealedCells[j];

            if (lst != null && !lst.isEmpty()) {
                Calculator calculator = Calculator.createCalculator();
                calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());

                calculator.setAttribute(Report.class, wr);

                int gd_len = lst.size();
                for (int i = 0; i < gd_len; i++) {
                    WriteCellElement cc = (WriteCellElement) lst.get(i);
                    cc.setPresentValue(cc.getPresent().present(cc.getValue(), calculator));
                }
            }
        }
    }

    /**
     * Visits every report of the write workbook and casts each cell to ExpandCell. A cell with no
     * GUI attribute follows the report's shrink mode directly. Otherwise the row height is fitted
     * when the cell's adjust mode is ADJUST_MODE_ROW_HEIGHT, or when it is 3 and the report mode
     * is 1; the column width is handled the same way with mode 2. For report mode 2 and cell mode
     * 3 the column width is fitted.
     */
    private static void modifySizeAfterImport(WriteWorkBook wrb) {
        /*填入Excel数据后按自适应设置调整行高和列宽, 1为行高, 2为列宽, 3为跟随报表设置*/
        int len = wrb.getReportCount();
        for(int i=0;i<len;i++){
            WriteECReport wr = ( WriteECReport)wrb.getReport(i);
            int shrinkToFitMode = ReportUtils.getReportSettings(wr).getShrinkToFitMode();
            for(Iterator it=wr.cellIterator();it.hasNext();){
                ExpandCell cc = (ExpandCell)it.next();
                CellGUIAttr guiAttr = cc.getCellGUIAttr();
                if(guiAttr == null){
                    if(shrinkToFitMode == 1){
                        wr.shrinkTOFitRowHeightForCellElement(cc);
                    }else if(shrinkToFitMode == 2){
                        wr.shrinkTOFitColumnWidthForCellElement(cc);
                    }
                    continue;
                }
                if((shrinkToFitMode == 1 && guiAttr.getAdjustMode() == 3) ||
                        guiAttr.getAdjustMode() == CellGUIAttr.ADJUST_MODE_ROW_HEIGHT){
                    wr.shrinkTOFitRowHeightForCellElement(cc);
                }else if((shrinkToFitMode == 2 && guiAttr.getAdjustMode() == 3) ||
                        guiAttr.getAdjustMode() == CellGUIAttr.ADJUST_MODE_COLUMN_WIDTH){
                    wr.shrinkTOFitColumnWidthForCellElement(cc);
                }
            }
        }


    }

    /**
     * 验证模板公用部分之后带数据的格子在Excel中的位置, 返回与模板的行列差
     */
    private static int matchReportToVerify(ECReport wr, int lastCR, int limitCRNum, int exLastRCLoc, List exHasDatas, boolean isByRow) throws Exception {
        //验证模板和Report公共部分最后一行是否存在且是否匹配
        if (lastCR >= 0 && !exHasDatas.isEmpty()) {
            CellElement fc = (CellElement) exHasDatas.get(0);//验证用第一个格子

            for (int i = limitCRNum - 1; i >= 0; i--) {
                CellElement fce = getExcelCell4Import(wr, fc.getColumn(), fc.getRow(), i, isByRow);
                if (fce != null) {
                    Object v = fce.getValue();
                    // Collected cells always hold a string or number value, so fc.getValue() is
                    // not null here.
                    if (v != null && ComparatorUtils.equals(v.toString().trim(), fc.getValue().toString().trim())) {
                        int failedC = 0;
                        if (exHasDatas.size() > 1) {
                            for (int j = 1, sz = exHasDatas.size(); j < sz; j++) {//以第一个为基准点，看其余格子在相同偏移处的值是否相同
                                CellElement cce = (CellElement) exHasDatas.get(j);
                                int c = fce.getColumn() + (cce.getColumn() - fc.getColumn());
                                int r = fce.getRow() + (cce.getRow() - fc.getRow());
                                CellElement tfce = wr.getCellElement(c, r);
                                if (tfce != null && tfce.getColumn() == c && tfce.getRow() == r) {
                                    Object tv = tfce.getValue();
                                    if (tv == null || !ComparatorUtils.equals(tv.toString().trim(), cce.getValue().toString().trim())) {
                                        // With a tolerance of 0, the first mismatch or missing
                                        // cell stops the comparison.
                                        if (++failedC > EXCEL_IMPORT_UC_MAPPING_ERR_SIZE) {
                                            break;
                                        }
                                    }
                                } else {
                                    if (++failedC > EXCEL_IMPORT_UC_MAPPING_ERR_SIZE) {
                                        break;
                                    }
                                }
                            }
                        }

                        if (failedC <= 0) {
                            exLastRCLoc = lastCR - (isByRow ? fc.getRow() : fc.getColumn()) + i;

                            //防止加减造成整数溢出
                            if (exLastRCLoc == Integer.MAX_VALUE) {
                                throw new WriteExcelImportException(Inter.getLocText("ExcelImport_Write_Match_Error_Info"));
                            }
                        }
                        // The method returns at the first line whose reference value matches, even
                        // when the other cells failed; lines further up are not tried.
                        return exLastRCLoc;
                    }
                }
            }
        }
        return exLastRCLoc;
    }


    /**
     * 定位各扩展格子标题在Excel中的位置
     */
    private static int matchReportForLocation(WriteECReport wr, ECReport er, Point[] flowP,
                                              List gEList, TemplateCellElement cellElement, boolean isByRow) throws Exception {
        //只验证公用部分的最后一行的定位
        int badpos = -1;
        List gd_titleList = new ArrayList();
        int lastCommCRLoc;
        try {
            for (int i = 0; i < gEList.size(); i++) {
                TemplateCellElement tce = (TemplateCellElement) gEList.get(i);
                CellElement tempCell = isByRow ? wr.getCellElement(tce.getColumn(), tce.getRow() - 1) : wr.getCellElement(tce.getColumn() - 1, tce.getRow());//贴入是按左上角开始的
                // A missing cell gives an empty title, which getStartRC never matches because it
                // ignores empty Excel text; with duplicate titles, indexOf finds only the first.
                String tmp = tempCell == null ? "" : Utils.objectToString(tempCell.getValue());
                gd_titleList.add(i, tmp);

            }

            boolean[] locState = new boolean[]{false, false};//{是否找到，是否找完}
            lastCommCRLoc = getStartRC(er, gd_titleList, isByRow, locState, flowP, badpos);

            if (!locState[0]) {
                for (int i = 0; i < flowP.length; i++) {
                    flowP[i] = null;
                }
                return cellElement.getRow();
            }
        } catch (Exception e) {
            lastCommCRLoc = -1;
        }

        //为null不与Excel模板中扩展单元格对应
        for (int i = 0; i < flowP.length; i++) {
            if (flowP[i] == null) {
                flowP[i] = new Point(-1, -1);
            }
        }

        return lastCommCRLoc;
    }

    /**
     * 定位第一行（公用部分最后行）
     */
    private static int getStartRC(ECReport er, List gd_titleList, boolean isByRow, boolean[] locState, Point[] flowP, int badpos) {
        int dLine = isByRow ? er.getRowCount() : er.getColumnCount();
        int rLine = isByRow ? er.getColumnCount() : er.getRowCount();
        //标题只在前20行以内查找
        for (int i = 0; i < Math.min(dLine, 20); i++) {
            int hitForOne = 0;
            for (int j = 0; j < rLine; j++) {
                CellElement ce = isByRow ? er.getCellElement(j, i) : er.getCellElement(i, j);
                if (ce != null && ce.getValue() != null) {
                    String tmp = Utils.objectToString(ce.getValue());
                    if (!ComparatorUtils.equals(tmp, "")) {
                        int iLoc = gd_titleList.indexOf(tmp);
                        if (iLoc != -1) {
                            hitForOne++;
                            // Both branches store the Excel row in x and the Excel column in y.
                            flowP[iLoc] = isByRow ? new Point(i, j) : new Point(j, i);
                        }
                    }
                }
            }

            if (hitForOne > 1) {
                locState[0] = true;
            } else {
                if (locState[0]) {
                    badpos = i - 1;
                    break;
                }
            }
        }

        return badpos;
    }

    /**
     * 得到整个文件的图片
     */
    public static List getAllPictures(HSSFWorkbook workbook) {
        List retval = new ArrayList();
        List pictures = workbook.getAllPictures(); //查出所有的图片数据
        List anchors = getClientAnchorRecords(workbook); //查出所有的二进制流方式图片定义
        // Each picture shape's anchor carries the index of its own picture, so a picture used
        // twice is returned once per placement.
        for (int i = 0; i < anchors.size(); i++) {
            ClientAnchorInfo anchor = (ClientAnchorInfo) anchors.get(i);
            // The 1-based property value selects the picture; an index outside the workbook's
            // picture list makes get throw.
            HSSFPictureData picture = (HSSFPictureData) pictures.get(anchor.blipIndex - 1);
            HSSFSheet sheet = anchor.sheet;
            EscherClientAnchorRecord clientAnchorRecord = anchor.clientAnchorRecord;
            retval.add(new ExcelPicture(workbook, sheet, picture, clientAnchorRecord));
        }
        return retval;
    }

    /**
     * 递归进行ClientAnchorRecord解析，得到HSSFSheet-ClientAnchorRecord 对
     */
    private static List getClientAnchorRecords(HSSFWorkbook workbook) {
        ArrayList clientAnchors = new ArrayList();
        int sheetCnt = workbook.getNumberOfSheets();
        for (int i = 0; i < sheetCnt; i++) {
            HSSFSheet sheet = workbook.getSheetAt(i);
            EscherAggregate agg = sheet.getDrawingEscherAggregate();
            if (agg == null) {
                continue;
            }
            List eRecords = agg.getEscherRecords();
            for (Iterator iterator = eRecords.iterator(); iterator.hasNext(); ) {
                EscherRecord eRecord = (EscherRecord) iterator.next();
                getClientAnchorRecords(sheet, eRecord, 1, clientAnchors);
            }
        }
        return clientAnchors;
    }

    /**
     * Depth-first walk over the child records of eRecord. A client anchor is kept only when its
     * parent container also has an option record with a picture property. Every child with
     * children of its own is searched in turn, so anchors come out in document order.
     */
    private static void getClientAnchorRecords(HSSFSheet sheet, EscherRecord eRecord, int depth, List anchors) {
        for (Iterator iterator = eRecord.getChildRecords().iterator(); iterator.hasNext(); ) {
            EscherRecord record = (EscherRecord) iterator.next();
            if (record instanceof EscherClientAnchorRecord) {
                // Only a picture shape's container holds the blip property; other shapes are skipped.
                EscherOptRecord opt = ((EscherContainerRecord) eRecord).getChildById(EscherOptRecord.RECORD_ID);
                EscherSimpleProperty blip = opt == null ? null : (EscherSimpleProperty) opt.lookup(EscherProperties.BLIP__BLIPTODISPLAY);
                if (blip != null) {
                    // The picture property value becomes the ClientAnchorInfo's 1-based picture
                    // index.
                    anchors.add(new ClientAnchorInfo(sheet, (EscherClientAnchorRecord) record, blip.getPropertyValue()));
                }
            }//判断是否是一个图片的clientAnchorRecord，是则保存
            if (record.getChildRecords().size() > 0) {//递归
                getClientAnchorRecords(sheet, record, depth + 1, anchors);
            }
        }
    }
}
