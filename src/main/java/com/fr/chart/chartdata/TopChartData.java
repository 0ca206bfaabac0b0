package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.base.present.Present;
import com.fr.general.Inter;
import com.fr.script.Calculator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Chart data that can be cut to its top categories and series and whose labels can be presented.
 */
public abstract class TopChartData implements ChartData, Serializable {

    /**
     * The presented category labels, or null when the original ones are shown.
     */
    protected List categoryPresentList = null;
    /**
     * The presented series labels, or null when the original ones are shown.
     */
    protected List seriesPresentList = null;

    public abstract int getCategoryLabelCount();

    public abstract Object getCategoryOriginalLabel(int index);

    /**
     * Data without categories or series to cut keeps everything: subclasses that have them
     * override this.
     */
    public void dealDiscard(int categoryDiscard, int seriesDiscard, boolean hasCategoryDiscard,
                            boolean hasSeriesDiscard, boolean dropEmptyCategory, boolean dropEmptySeries) {
    }

    /**
     * Data whose size stays small paints as it is: subclasses that can grow override this.
     */
    public void dealHugeData() {
    }

    /**
     * Presents the category labels; data without series labels has only those.
     */
    public void dealPresent(Present categoryPresent, Present seriesPresent, Calculator calculator) {
        // With no category present, the list from an earlier call (or null, meaning original
        // labels) stays.
        if (categoryPresent != null) {
            clearCate();
            // The list is rebuilt from scratch, so presented label i always matches category i.
            for (int i = 0; i < getCategoryLabelCount(); i++) {
                addCategoryPresent(Utils.objectToString(categoryPresent.present(getCategoryOriginalLabel(i), calculator)));
            }
        }
    }

    /**
     * The label shown for category i: the presented one when there is one, else the original.
     */
    public Object getCategoryPresentLabel(int i) {
        // An index past the presented list, or no list at all, falls back to the original label.
        if (categoryPresentList != null && i >= 0 && i < categoryPresentList.size()) {
            return categoryPresentList.get(i);
        }
        return getCategoryOriginalLabel(i);
    }

    protected void clearCate() {
        categoryPresentList = new ArrayList();
    }

    protected void clearSeries() {
        seriesPresentList = new ArrayList();
    }

    /**
     * Creates the list on first use, so adding works without calling clearCate first.
     */
    protected void addCategoryPresent(String label) {
        if (categoryPresentList == null) {
            clearCate();
        }
        categoryPresentList.add(label);
    }

    protected void addSeriesPresent(String label) {
        if (seriesPresentList == null) {
            clearSeries();
        }
        seriesPresentList.add(label);
    }

    /**
     * Cuts the value rows (series) to seriesDiscard rows and each row to categoryDiscard values.
     * What lies beyond is dropped when the matching flag is set, otherwise summed into one last
     * row or value. A negative count keeps everything.
     */
    protected void dealDiscardOther2DValue(int categoryDiscard, int seriesDiscard,
                                           boolean hasCategoryDiscard, boolean hasSeriesDiscard, List rows) {
        // Rows past seriesDiscard are always removed at that index, so later rows shift into it.
        // For example, with 5 rows, seriesDiscard 3 and no series flag, rows 3 and 4 are summed
        // position by position into one row appended last, giving 4 rows. With the flag set, 3
        // rows remain.
        if (seriesDiscard >= 0 && rows.size() > seriesDiscard) {
            List other = null;
            while (rows.size() > seriesDiscard) {
                List row = (List) rows.remove(seriesDiscard);
                if (!hasSeriesDiscard) {
                    other = other == null ? new ArrayList(row) : sumLists(other, row);
                }
            }
            if (other != null) {
                rows.add(other);
            }
        }
        // This runs after the series cut, so an appended "other" row is cut and summed too.
        if (categoryDiscard >= 0) {
            for (int i = 0; i < rows.size(); i++) {
                List row = (List) rows.get(i);
                if (row.size() <= categoryDiscard) {
                    continue;
                }
                // For example, row [1, 2, 3, 4] with categoryDiscard 2 becomes [1, 2, 7.0]; with
                // the flag set it becomes [1, 2]. If none of the cut values reads as a number, the
                // appended value is null.
                Object sum = null;
                while (row.size() > categoryDiscard) {
                    Object value = row.remove(categoryDiscard);
                    if (!hasCategoryDiscard) {
                        sum = add(sum, value);
                    }
                }
                if (!hasCategoryDiscard) {
                    row.add(sum);
                }
            }
        }
    }

    /**
     * Cuts a label list to discard labels; unless hasDiscard, an "other" label stands for what
     * was cut (when withOther).
     */
    protected void dealDiscardOtherList(int discard, boolean hasDiscard, List<Object> list, boolean withOther) {
        // A negative count, or a list already short enough, leaves the list unchanged and adds no
        // "other" label.
        if (discard < 0 || list.size() <= discard) {
            return;
        }
        while (list.size() > discard) {
            list.remove(discard);
        }
        if (!hasDiscard && withOther) {
            list.add(Inter.getLocText("Other"));
        }
    }

    private static List sumLists(List a, List b) {
        List sum = new ArrayList();
        // Past the end of the shorter list the values count as missing, so the longer list's
        // values pass through.
        for (int i = 0, n = Math.max(a.size(), b.size()); i < n; i++) {
            sum.add(add(i < a.size() ? a.get(i) : null, i < b.size() ? b.get(i) : null));
        }
        return sum;
    }

    /**
     * A value that does not read as a number counts as missing. Two missing values give null; one
     * gives the other as read. For example, 2 and 3 give 5.0.
     */
    private static Object add(Object a, Object b) {
        Number na = Utils.objectToNumber(a, true);
        Number nb = Utils.objectToNumber(b, true);
        if (na == null) {
            return nb;
        }
        if (nb == null) {
            return na;
        }
        return new Double(na.doubleValue() + nb.doubleValue());
    }
}
