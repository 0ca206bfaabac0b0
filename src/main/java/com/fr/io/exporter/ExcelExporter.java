package com.fr.io.exporter;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.page.PaperSettingProvider;
import com.fr.general.FRFont;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.ExportConstants;
import com.fr.stable.unit.FU;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;

import java.awt.Color;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Exports a result workbook to an Excel (xls) file: a sheet per report, with the cells' values,
 * styles, merged cells, column widths and row heights. A report too big for xls goes to the
 * xlsx exporter.
 */
public class ExcelExporter {

    /**
     * Screen resolution used to turn report units into pixels, points and inches.
     */
    private static final int DPI = 96;

    /**
     * Optional paper settings, one per report.
     */
    protected List paperSettingList;

    /**
     * Both caches are keyed on the workbook as well, so a style or font made in one workbook is
     * never handed to another.
     */
    private Map styleCache = new HashMap();
    private Map fontCache = new HashMap();

    public ExcelExporter() {
        this(null);
    }

    public ExcelExporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    public void export(OutputStream oStream, ResultWorkBook wbk) throws Exception {
        export(oStream, wbk, false);
    }

    /**
     * Exports wbk to oStream; preservePageProvider keeps the page sets made on the way.
     */
    public void export(OutputStream oStream, ResultWorkBook wbk, boolean preservePageProvider) throws Exception {
        if (wbk == null) {
            throw new Exception("Report can not be null!");
        }
        // When one report exceeds the xls limits, the whole book is written as xlsx by the class
        // from getExcel2007ExportClass.
        if (isTooBigForXls(wbk)) {
            // The class must be an ExcelExporter with a public (List) constructor; it gets the
            // same paper settings.
            ExcelExporter exporter = (ExcelExporter) getExcel2007ExportClass()
                    .getConstructor(new Class[]{List.class}).newInstance(new Object[]{paperSettingList});
            exporter.export(oStream, wbk, preservePageProvider);
            return;
        }
        HSSFWorkbook workbook = new HSSFWorkbook();
        List excelIndexList = new ArrayList();
        List resultWorkbookIndexList = new ArrayList();
        List reports = new ArrayList();
        exportBook(wbk, workbook, excelIndexList, resultWorkbookIndexList, reports, preservePageProvider);
        finishBook(workbook, excelIndexList, resultWorkbookIndexList, reports);
        workbook.write(oStream);
        oStream.flush();
    }

    protected Class getExcel2007ExportClass() throws ClassNotFoundException {
        return Class.forName("com.fr.io.exporter.Excel2007Exporter");
    }

    /**
     * Whether a report of wbk has more rows or columns than an xls sheet takes.
     */
    protected boolean isTooBigForXls(ResultWorkBook wbk) {
        for (int i = 0; i < wbk.getReportCount(); i++) {
            Object report = wbk.getReport(i);
            if (report instanceof ElementGetter) {
                ElementGetter eg = (ElementGetter) report;
                // Reports that are not ElementGetter are never checked here, and they get no sheet
                // in exportReports either.
                if (eg.getRowCount() > ExportConstants.MAX_ROWS || eg.getColumnCount() > ExportConstants.MAX_COLS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes each report of wbk as a sheet, adding the reports to reports.
     */
    protected void exportBook(ResultWorkBook wbk, HSSFWorkbook workbook, List excelIndexList, List resultWorkbookIndexList,
                              List reports, boolean preservePageProvider) throws Exception {
        exportReports(wbk, workbook, excelIndexList, resultWorkbookIndexList, reports);
    }

    protected void exportReports(ResultWorkBook wbk, Workbook workbook, List excelIndexList, List resultWorkbookIndexList,
                                 List reports) throws Exception {
        for (int i = 0; i < wbk.getReportCount(); i++) {
            Report report = wbk.getReport(i);
            // Every report is added, even one that gets no sheet, so position i in reports stays
            // report i of the workbook.
            reports.add(report);
            if (report instanceof ElementGetter) {
                innerExportReport((ElementGetter) report, wbk.getReportExportAttr(), wbk.getReportName(i), workbook,
                        excelIndexList, resultWorkbookIndexList, i);
            }
        }
    }

    /**
     * Sets each sheet's paper (orientation, margins) from its report's settings.
     */
    protected void finishBook(Workbook workbook, List excelIndexList, List resultWorkbookIndexList, List reports) {
        // The two index lists are parallel: entry i pairs a sheet with the report it came from.
        for (int i = 0; i < excelIndexList.size(); i++) {
            int sheetIndex = ((Integer) excelIndexList.get(i)).intValue();
            int reportIndex = ((Integer) resultWorkbookIndexList.get(i)).intValue();
            PaperSettingProvider ps = paperSettingOf(reports, reportIndex);
            if (ps == null) {
                continue;
            }
            Sheet sheet = workbook.getSheetAt(sheetIndex);
            // Orientation 1 is landscape; any other value is portrait.
            sheet.getPrintSetup().setLandscape(ps.getOrientation() == 1);
            if (ps.getMargin() != null) {
                sheet.setMargin(Sheet.TopMargin, inch(ps.getMargin().getTop()));
                sheet.setMargin(Sheet.LeftMargin, inch(ps.getMargin().getLeft()));
                sheet.setMargin(Sheet.BottomMargin, inch(ps.getMargin().getBottom()));
                sheet.setMargin(Sheet.RightMargin, inch(ps.getMargin().getRight()));
            }
        }
    }

    private PaperSettingProvider paperSettingOf(List reports, int reportIndex) {
        // A non-null entry of paperSettingList takes precedence over the report's own paper
        // setting.
        if (paperSettingList != null && reportIndex < paperSettingList.size() && paperSettingList.get(reportIndex) != null) {
            return (PaperSettingProvider) paperSettingList.get(reportIndex);
        }
        if (reportIndex < reports.size() && reports.get(reportIndex) instanceof Report) {
            Report report = (Report) reports.get(reportIndex);
            return report.getReportSettings() == null ? null : report.getReportSettings().getPaperSetting();
        }
        return null;
    }

    private static double inch(com.fr.stable.unit.UNIT unit) {
        // For example, a margin of 96 pixels at 96 DPI gives 1 inch. A null margin gives 0.
        return unit == null ? 0 : unit.toPixD(DPI) / DPI;
    }

    /**
     * Writes report as a new sheet named sheetName (made safe and unique), and records the
     * sheet's index and the report's index.
     */
    protected void innerExportReport(ElementGetter report, ReportExportAttr exportAttr, String sheetName, Workbook workbook,
                                     List excelIndexList, List resultWorkbookIndexList, int reportIndex) throws Exception {
        Sheet sheet = workbook.createSheet(uniqueSheetName(workbook, sheetName));
        // The sheet's index is recorded as soon as it is created, so finishBook can find it later.
        excelIndexList.add(new Integer(workbook.getSheetIndex(sheet)));
        resultWorkbookIndexList.add(new Integer(reportIndex));

        int columnCount = report.getColumnCount();
        // Columns beyond the format's limit are dropped.
        for (int c = 0; c < columnCount && c < maxColumns(workbook); c++) {
            FU w = report.getColumnWidth(c);
            int px = w == null ? 0 : w.toPixI(DPI);
            // an Excel column width counts 1/256 of a character about 7 pixels wide
            sheet.setColumnWidth(c, Math.min(255 * 256, px * 256 / 7));
            if (px == 0) {
                // A zero or missing width hides the column rather than leaving a sliver.
                sheet.setColumnHidden(c, true);
            }
        }
        int rowCount = report.getRowCount();
        for (int r = 0; r < rowCount && r < maxRows(workbook); r++) {
            FU h = report.getRowHeight(r);
            Row row = row(sheet, r);
            int px = h == null ? 0 : h.toPixI(DPI);
            if (px == 0) {
                // A zero or missing height hides the row.
                row.setZeroHeight(true);
            } else {
                // Pixels to points at 72 per inch. For example, 20 px gives 15 pt.
                row.setHeightInPoints(px * 72f / DPI);
            }
        }
        Iterator it = report.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            int r = ce.getRow();
            int c = ce.getColumn();
            // Cells beyond the format's limit are dropped, along with their merges.
            if (r >= maxRows(workbook) || c >= maxColumns(workbook)) {
                continue;
            }
            Cell cell = row(sheet, r).createCell(c);
            Style style = ce.getStyle() == null ? Style.DEFAULT_STYLE : ce.getStyle();
            setValue(cell, ce.getValue(), style, workbook);
            cell.setCellStyle(cellStyle(workbook, style, ce.getValue()));
            // A span below 1 is taken as 1.
            int cs = Math.max(ce.getColumnSpan(), 1);
            int rs = Math.max(ce.getRowSpan(), 1);
            if (cs > 1 || rs > 1) {
                // The merge is clipped to the sheet. For example, r=2 and rs=3 give rows 2 to 4.
                int lastRow = Math.min(r + rs, maxRows(workbook)) - 1;
                int lastCol = Math.min(c + cs, maxColumns(workbook)) - 1;
                sheet.addMergedRegion(new CellRangeAddress(r, lastRow, c, lastCol));
                // the other cells of the merge carry the style too, so its borders show
                for (int rr = r; rr <= lastRow; rr++) {
                    for (int cc = c; cc <= lastCol; cc++) {
                        if (rr != r || cc != c) {
                            Row row = row(sheet, rr);
                            Cell other = row.getCell(cc) == null ? row.createCell(cc) : row.getCell(cc);
                            other.setCellStyle(cell.getCellStyle());
                        }
                    }
                }
            }
        }
    }

    private static int maxRows(Workbook workbook) {
        // 1048576 rows and 16384 columns are the xlsx sheet limits.
        return workbook instanceof HSSFWorkbook ? ExportConstants.MAX_ROWS : 1048576;
    }

    private static int maxColumns(Workbook workbook) {
        return workbook instanceof HSSFWorkbook ? ExportConstants.MAX_COLS : 16384;
    }

    private static Row row(Sheet sheet, int r) {
        Row row = sheet.getRow(r);
        return row == null ? sheet.createRow(r) : row;
    }

    private static String uniqueSheetName(Workbook workbook, String name) {
        // A null or empty name becomes "Sheet". createSafeSheetName removes characters Excel
        // forbids and cuts the name to 31.
        String base = WorkbookUtil.createSafeSheetName(name == null || name.length() == 0 ? "Sheet" : name);
        String candidate = base;
        // For example, a second "Sales" becomes "Sales(2)". The base is shortened so the name with
        // its suffix stays within 31 characters.
        for (int i = 2; workbook.getSheet(candidate) != null; i++) {
            String suffix = "(" + i + ")";
            candidate = (base.length() + suffix.length() > 31 ? base.substring(0, 31 - suffix.length()) : base) + suffix;
        }
        return candidate;
    }

    private static void setValue(Cell cell, Object value, Style style, Workbook workbook) {
        // A null value leaves the cell blank, though it still gets its style.
        if (value == null) {
            return;
        }
        if (value instanceof Number) {
            // Every Number is written as a double, so longs above 2^53 lose precision.
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue(((Boolean) value).booleanValue());
        } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
        } else if (value instanceof Calendar) {
            cell.setCellValue((Calendar) value);
        } else {
            String text = value.toString();
            // a long text is cut to what a cell holds
            cell.setCellValue(workbook.getCreationHelper().createRichTextString(text.length() > 32767 ? text.substring(0, 32767) : text));
        }
    }

    /**
     * The cell style of style (cached: a workbook holds a limited number of styles).
     */
    private CellStyle cellStyle(Workbook workbook, Style style, Object value) {
        // Dates are keyed apart because, with no format of their own, they get a default date
        // pattern that other values do not.
        boolean isDate = value instanceof Date || value instanceof Calendar;
        List key = new ArrayList();
        key.add(workbook);
        key.add(style);
        key.add(Boolean.valueOf(isDate));
        // The key is a List, whose equals compares its elements, so equal styles share one
        // CellStyle.
        CellStyle cs = (CellStyle) styleCache.get(key);
        if (cs != null) {
            return cs;
        }
        cs = workbook.createCellStyle();
        cs.setAlignment(horizontal(style.getHorizontalAlignment()));
        cs.setVerticalAlignment(vertical(style.getVerticalAlignment()));
        cs.setWrapText(style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT);
        // Only angles from -90 to 90 are set, which is the range Excel takes; other values leave
        // the text unrotated.
        if (style.getRotation() != 0 && Math.abs(style.getRotation()) <= 90) {
            cs.setRotation((short) style.getRotation());
        }
        cs.setBorderTop(border(style.getBorderTop()));
        cs.setBorderLeft(border(style.getBorderLeft()));
        cs.setBorderBottom(border(style.getBorderBottom()));
        cs.setBorderRight(border(style.getBorderRight()));
        // border colours in the order of XSSFCellBorder.BorderSide: top, right, bottom, left
        Color[] colors = {style.getBorderTopColor(), style.getBorderRightColor(), style.getBorderBottomColor(), style.getBorderLeftColor()};
        for (int i = 0; i < colors.length; i++) {
            // Null and black border colours are left at the format's default.
            if (colors[i] == null || Color.black.equals(colors[i])) {
                continue;
            }
            if (cs instanceof XSSFCellStyle) {
                ((XSSFCellStyle) cs).setBorderColor(XSSFCellBorder.BorderSide.values()[i], new XSSFColor(colors[i]));
            } else {
                // xls has a fixed palette, so the nearest palette colour is used instead of the
                // exact one.
                short index = similarColor((HSSFWorkbook) workbook, colors[i]);
                if (i == 0) {
                    cs.setTopBorderColor(index);
                } else if (i == 1) {
                    cs.setRightBorderColor(index);
                } else if (i == 2) {
                    cs.setBottomBorderColor(index);
                } else {
                    cs.setLeftBorderColor(index);
                }
            }
        }
        // Java DecimalFormat and SimpleDateFormat patterns are passed to Excel unchanged; other
        // formats leave the cell's format as it is.
        String pattern = pattern(style.getFormat());
        if (pattern == null && isDate) {
            pattern = "yyyy-mm-dd";
        }
        if (pattern != null) {
            // createDataFormat returns the existing index when the pattern was registered before.
            cs.setDataFormat(workbook.createDataFormat().getFormat(pattern));
        }
        cs.setFont(font(workbook, style.getFRFont()));
        if (style.getBackground() instanceof ColorBackground && ((ColorBackground) style.getBackground()).getColor() != null) {
            setFill(workbook, cs, ((ColorBackground) style.getBackground()).getColor());
        }
        styleCache.put(key, cs);
        return cs;
    }

    private Font font(Workbook workbook, FRFont frFont) {
        List key = new ArrayList();
        key.add(workbook);
        key.add(frFont);
        Font font = (Font) fontCache.get(key);
        if (font != null) {
            return font;
        }
        font = workbook.createFont();
        // A null FRFont gives a new font left at the workbook's defaults.
        if (frFont != null) {
            font.setFontName(frFont.getName());
            // The size is kept at 1 pt or more.
            font.setFontHeightInPoints((short) Math.max(1, frFont.getSize()));
            font.setBoldweight(frFont.isBold() ? Font.BOLDWEIGHT_BOLD : Font.BOLDWEIGHT_NORMAL);
            font.setItalic(frFont.isItalic());
            Color color = frFont.getForeground();
            if (color != null && !Color.black.equals(color)) {
                if (font instanceof XSSFFont) {
                    ((XSSFFont) font).setColor(new XSSFColor(color));
                } else if (font instanceof HSSFFont) {
                    font.setColor(similarColor((HSSFWorkbook) workbook, color));
                }
            }
        }
        fontCache.put(key, font);
        return font;
    }

    private static void setFill(Workbook workbook, CellStyle cs, Color color) {
        // The fill pattern must be solid, or the foreground colour does not show.
        cs.setFillPattern(CellStyle.SOLID_FOREGROUND);
        if (cs instanceof XSSFCellStyle) {
            ((XSSFCellStyle) cs).setFillForegroundColor(new XSSFColor(color));
        } else if (cs instanceof HSSFCellStyle) {
            cs.setFillForegroundColor(similarColor((HSSFWorkbook) workbook, color));
        }
    }

    private static short similarColor(HSSFWorkbook workbook, Color color) {
        HSSFPalette palette = workbook.getCustomPalette();
        HSSFColor c = palette.findSimilarColor(color.getRed(), color.getGreen(), color.getBlue());
        // When the palette has no similar colour, the automatic colour is used.
        return c == null ? HSSFColor.AUTOMATIC.index : c.getIndex();
    }

    private static String pattern(Format format) {
        if (format instanceof DecimalFormat) {
            return ((DecimalFormat) format).toPattern();
        }
        if (format instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) format).toPattern();
        }
        return null;
    }

    private static short horizontal(int align) {
        switch (align) {
            case Style.ALIGN_LEFT:
                return CellStyle.ALIGN_LEFT;
            case Style.ALIGN_RIGHT:
                return CellStyle.ALIGN_RIGHT;
            case Style.ALIGN_CENTER:
                return CellStyle.ALIGN_CENTER;
            default:
                return CellStyle.ALIGN_GENERAL;
        }
    }

    private static short vertical(int align) {
        switch (align) {
            case Style.VERTICAL_TOP:
                return CellStyle.VERTICAL_TOP;
            case Style.VERTICAL_BOTTOM:
                return CellStyle.VERTICAL_BOTTOM;
            default:
                return CellStyle.VERTICAL_CENTER;
        }
    }

    /**
     * The Excel border of a line kind of the style: the kinds are Excel's own numbers (0 none,
     * 1 thin, 2 medium ... 13), so the number passes as it is.
     */
    private static short border(int line) {
        // Line numbers outside 0 to 13 become a thin border rather than an invalid one.
        return line >= 0 && line <= 13 ? (short) line : CellStyle.BORDER_THIN;
    }
}
