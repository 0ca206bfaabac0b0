package com.fr.report.core;

import com.fr.base.ConfigManager;
import com.fr.base.Margin;
import com.fr.base.TableData;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.Background;
import com.fr.general.data.DataModel;
import com.fr.main.FineBook;
import com.fr.report.Report;
import com.fr.report.stable.ReportSettings;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebContent;
import com.fr.script.Calculator;
import com.fr.stable.unit.MM;
import com.fr.web.attr.ReportWebAttr;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of reports and books as the engine and the web pages read them, with the defaults
 * where a report or template sets none.
 */
public class ReportUtils {

    /** Toolbar kinds of getToolBarFromWorkBook: the paged preview, the write and the view panel. */
    public static final int TOOLBAR_PAGE = 0;
    public static final int TOOLBAR_WRITE = 1;
    public static final int TOOLBAR_VIEW = 2;

    private ReportUtils() {
    }

    /**
     * The page settings of a report, or the default settings when it has none.
     */
    public static ReportSettingsProvider getReportSettings(Report report) {
        // Both a null report and a report without settings get the shared
        // ReportSettings.DEFAULTSETTINGS object itself, so a change to the result changes it for
        // every such report.
        ReportSettingsProvider settings = report == null ? null : report.getReportSettings();
        return settings == null ? ReportSettings.DEFAULTSETTINGS : settings;
    }

    /**
     * The paper setting of each sheet of the book, in sheet order.
     */
    public static List getPaperSettingListFromWorkBook(FineBook book) {
        List list = new ArrayList();
        // A null book gives an empty list. A sheet with a null report still gets an entry (the
        // default paper setting), so index i always matches sheet i.
        for (int i = 0; book != null && i < book.getReportCount(); i++) {
            list.add(getReportSettings(book.getReport(i)).getPaperSetting());
        }
        return list;
    }

    /**
     * The paper settings of the book's sheets moved by a printer's offset: offset[0] millimetres
     * to the right, offset[1] down (the left and top margins grow, the right and bottom shrink).
     */
    public static List getPaperSettingListFromWorkBook(FineBook book, float[] offset) {
        List list = getPaperSettingListFromWorkBook(book);
        // A missing offset, one shorter than two, or a zero offset returns the unmoved list.
        if (offset == null || offset.length < 2 || (offset[0] == 0 && offset[1] == 0)) {
            return list;
        }
        for (int i = 0; i < list.size(); i++) {
            PaperSettingProvider ps = (PaperSettingProvider) list.get(i);
            if (ps == null || ps.getMargin() == null) {
                continue;
            }
            try {
                // The clone is moved, not the sheet's own setting, which may be the shared
                // default. Changing it in place would move every later printout too.
                PaperSettingProvider moved = (PaperSettingProvider) ps.clone();
                Margin m = ps.getMargin();
                MM dx = new MM(offset[0]), dy = new MM(offset[1]);
                // Margin takes top, left, bottom, right. For offset {5, -3} the left margin gains
                // 5 mm and the right loses 5 mm, and the top loses 3 mm and the bottom gains 3 mm,
                // so the page moves 5 mm right and 3 mm up.
                moved.setMargin(new Margin(m.getTop().add(dy), m.getLeft().add(dx), m.getBottom().subtract(dy), m.getRight().subtract(dx)));
                list.set(i, moved);
            } catch (CloneNotSupportedException e) {
                // the sheet keeps its own paper setting
            }
        }
        return list;
    }

    /**
     * The template's web attribute, or the server's when the template sets none.
     */
    private static ReportWebAttr webAttr(FineBook book) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        if (attr == null) {
            // Falls back to the server-wide attribute only when the book has none at all, not when
            // the book's attribute lacks a part.
            attr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        return attr;
    }

    /**
     * The toolbars that the template (or the server) defines for a panel kind (TOOLBAR_PAGE,
     * TOOLBAR_WRITE, TOOLBAR_VIEW), or null when none are defined.
     */
    public static ToolBarManager[] getToolBarFromWorkBook(FineBook book, int type) {
        ReportWebAttr attr = webAttr(book);
        if (attr == null) {
            return null;
        }
        // Any type other than TOOLBAR_WRITE or TOOLBAR_VIEW, out-of-range values included, reads
        // the page panel.
        WebContent content = type == TOOLBAR_WRITE ? (WebContent) attr.getWebWrite()
                : type == TOOLBAR_VIEW ? (WebContent) attr.getWebView() : (WebContent) attr.getWebPage();
        ToolBarManager[] managers = content == null ? null : content.getToolBarManagers();
        // An empty array counts as none, so callers test only for null.
        return managers == null || managers.length == 0 ? null : managers;
    }

    /**
     * The server printers the template (or the server) lists, or null.
     */
    public static Printer getPrinterFromWorkBook(FineBook book) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        // Unlike webAttr, this also falls back to the server when the template has an attribute
        // but no printer.
        if (attr != null && attr.getPrinter() != null) {
            return attr.getPrinter();
        }
        attr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        return attr == null ? null : attr.getPrinter();
    }

    /**
     * The background of the page around the report: the first sheet's background when it is
     * shown in previews, else null.
     */
    public static Background getBrowserBackgroundFromWorkBook(FineBook book) {
        if (book == null || book.getReportCount() == 0) {
            return null;
        }
        ReportSettingsProvider settings = getReportSettings(book.getReport(0));
        // Only ReportSettings carries the preview flag. Any other settings provider always gives
        // its background.
        if (settings instanceof ReportSettings && !((ReportSettings) settings).isPreviewBackground()) {
            return null;
        }
        return settings.getBackground();
    }

    /**
     * Style sheets the template imports; the web attribute holds none, so the list is empty.
     */
    public static String[] getImportedCssFromWorkBook(FineBook book) {
        return new String[0];
    }

    /**
     * Scripts the template imports; the web attribute holds none, so the list is empty.
     */
    public static String[] getImportedJsFromWorkBook(FineBook book) {
        return new String[0];
    }

    /**
     * Whether cells are written as heavy TDs (each with its full style inline): the page panel
     * has no such setting, so cells share class styles.
     */
    public static boolean isWebPageTDHeavy(ReportWebAttr attr) {
        return false;
    }

    /**
     * Whether the page is shown centred: yes unless it is scaled into an embedding iframe.
     */
    public static boolean isWebPageViewAtCenter(ReportWebAttr attr) {
        // This is the exact negation of isWebPagePaintModel, so a page is either centred or
        // painted, never both.
        return attr == null || attr.getWebPage() == null || !attr.getWebPage().isAutoScaleWhenEmbeddedInIframe();
    }

    /**
     * Whether the page is drawn as a picture instead of HTML cells: only a scaled page is.
     */
    public static boolean isWebPagePaintModel(ReportWebAttr attr) {
        return attr != null && attr.getWebPage() != null && attr.getWebPage().isAutoScaleWhenEmbeddedInIframe();
    }

    /**
     * The column model of the preview grid when the data can't be read: one column "Error".
     */
    public static JSONArray getFlexgridPreviewErrorTitle() {
        // Same shape as the colModel of tableDataToFlexgridObject4WebPreview, so the grid can show
        // an error in place of data.
        return new JSONArray().put(new JSONObject().put("display", "Error").put("name", "Error").put("width", 300));
    }

    /**
     * The first rows of a table data as a preview grid: {colModel: [{display, name, width}],
     * content: [[value...]...]}.
     */
    public static JSONObject tableDataToFlexgridObject4WebPreview(TableData td, int maxRows) throws Exception {
        if (td == null) {
            throw new IllegalArgumentException("No table data");
        }
        // The calculator is a fresh one with no parameters or data source set.
        DataModel model = td.createDataModel(Calculator.createCalculator());
        try {
            JSONArray cols = new JSONArray();
            int colCount = model.getColumnCount();
            for (int c = 0; c < colCount; c++) {
                String name = model.getColumnName(c);
                cols.put(new JSONObject().put("display", name).put("name", name).put("width", 100));
            }
            JSONArray rows = new JSONArray();
            // A negative maxRows reads every row, and 0 reads none. hasRow stops the loop at the
            // end of the data.
            for (int r = 0; (maxRows < 0 || r < maxRows) && model.hasRow(r); r++) {
                JSONArray row = new JSONArray();
                for (int c = 0; c < colCount; c++) {
                    Object v = model.getValueAt(r, c);
                    // Null cells become empty strings. Everything else is sent as its toString
                    // text.
                    row.put(v == null ? "" : v.toString());
                }
                rows.put(row);
            }
            return new JSONObject().put("colModel", cols).put("content", rows);
        } finally {
            // The model is released even when a column or value read throws.
            model.release();
        }
    }
}
