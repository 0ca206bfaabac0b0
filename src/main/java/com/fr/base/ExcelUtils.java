package com.fr.base;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;

/**
 * Helpers for reading Excel files through POI.
 */
public class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * Fails when POI's HSSF and XSSF classes are not on the classpath.
     */
    public static void checkPOI() {
        try {
            // Both the .xls (HSSF) and .xlsx (XSSF) classes are required. Missing either one is
            // rethrown unchecked.
            Class.forName("org.apache.poi.hssf.usermodel.HSSFWorkbook");
            Class.forName("org.apache.poi.xssf.usermodel.XSSFWorkbook");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Apache POI is not on the classpath: " + e.getMessage(), e);
        }
    }

    /**
     * The value of a cell: a Date for date-formatted numbers, an Integer for whole numbers, a
     * Double for others, a Boolean, a Formula for a formula, a String, or null.
     */
    public static Object getHSSFCellValue(HSSFCell cell) {
        if (cell == null) {
            return null;
        }
        switch (cell.getCellType()) {
            case HSSFCell.CELL_TYPE_NUMERIC:
                // Checked before the number, because Excel stores dates as numbers.
                if (HSSFDateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                double d = cell.getNumericCellValue();
                // Whole numbers within int range become Integer: 3.0 gives 3. Both 2.5 and 3.0E9
                // stay Double.
                if (d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE) {
                    return new Integer((int) d);
                }
                return new Double(d);
            case HSSFCell.CELL_TYPE_STRING:
                return cell.getRichStringCellValue().getString();
            case HSSFCell.CELL_TYPE_BOOLEAN:
                return Boolean.valueOf(cell.getBooleanCellValue());
            case HSSFCell.CELL_TYPE_FORMULA:
                // The formula's text is wrapped, not the value Excel last computed.
                return new Formula(cell.getCellFormula());
            default:
                // Blank and error cells end here as null.
                return null;
        }
    }
}
