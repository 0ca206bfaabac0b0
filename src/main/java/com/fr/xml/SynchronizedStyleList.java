package com.fr.xml;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins cells to their styles while a template is read: a cell names its style by its index in
 * the StyleList element, which comes after the cells; the cells wait here until the list is read.
 * Each reading thread has its own list.
 */
public class SynchronizedStyleList {
    /**
     * One list per thread, so templates read at the same time on different threads never mix their
     * waiting cells.
     */
    private static final ThreadLocal LIST = new ThreadLocal() {
        protected Object initialValue() {
            return new SynchronizedStyleList();
        }
    };

    // the cells waiting for their style, with the index of the style of each
    private List cells = new ArrayList();
    private List indexes = new ArrayList();

    private SynchronizedStyleList() {
    }

    /**
     * The list of the current thread.
     */
    public static SynchronizedStyleList getSynchronizedStyleList() {
        return (SynchronizedStyleList) LIST.get();
    }

    /**
     * Lets the cell wait for the style of the index in the next StyleList read.
     */
    public void put(int styleIndex, CellElement cell) {
        // A cell put twice waits twice. The style of the later entry is set last and wins.
        cells.add(cell);
        indexes.add(new Integer(styleIndex));
    }

    /**
     * Reads the StyleList element the reader stands on and gives each waiting cell its style; a
     * cell whose index is not in the list keeps its style. No cell waits afterwards.
     */
    public void deXmlizeStyleList(XMLableReader reader) {
        final List styles = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && Style.XML_TAG.equals(r.getTagName())) {
                    styles.add(Style.readStyle(r));
                }
            }
        });
        for (int i = 0; i < cells.size(); i++) {
            int index = ((Integer) indexes.get(i)).intValue();
            // For example, with 2 styles read, a cell waiting for index 2 or -1 keeps its style.
            if (index >= 0 && index < styles.size()) {
                ((CellElement) cells.get(i)).setStyle((Style) styles.get(index));
            }
        }
        // Cleared so the thread's next StyleList does not restyle these cells. Cells of a template
        // without a StyleList stay waiting for the next one read on the thread.
        cells.clear();
        indexes.clear();
    }
}
