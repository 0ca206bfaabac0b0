package com.fr.privilege.allocation;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * What a role is given: the paths it may view, write, design, open as forms and submit from
 * Excel, and the data connections it may use.
 */
public class Allocation implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "Allocation";

    /**
     * The order must match the index constants below. Each name is also the XML tag, so reordering
     * changes which list a tag fills and the order of writing.
     */
    private static final String[] KINDS = {"View", "Write", "Design", "Form", "ExcelSubmit"};
    private static final int VIEW = 0;
    private static final int WRITE = 1;
    private static final int DESIGN = 2;
    private static final int FORM = 3;
    private static final int EXCEL_SUBMIT = 4;

    /**
     * One list of FileFrag per kind, indexed by the constants.
     */
    private List[] frags = new List[KINDS.length];
    private HashSet dsPrivilege = new HashSet();

    public Allocation() {
        for (int i = 0; i < frags.length; i++) {
            frags[i] = new ArrayList();
        }
    }

    /**
     * @param dsPrivilege the names of the data connections the role may use
     */
    public Allocation(HashSet dsPrivilege) {
        // this() runs first so the lists exist.
        this();
        setDSPrivilege(dsPrivilege);
    }

    public HashSet getDSPrivilege() {
        return dsPrivilege;
    }

    public void setDSPrivilege(HashSet dsPrivilege) {
        // Null becomes an empty set, so adding and writing need no null check. The given set is
        // kept, not copied.
        this.dsPrivilege = dsPrivilege == null ? new HashSet() : dsPrivilege;
    }

    public void addDSPrivilege(String connectionName) {
        dsPrivilege.add(connectionName);
    }

    public void addView(FileFrag frag) {
        frags[VIEW].add(frag);
    }

    public int getViewCount() {
        return frags[VIEW].size();
    }

    public FileFrag getView(int index) {
        return (FileFrag) frags[VIEW].get(index);
    }

    public void addWrite(FileFrag frag) {
        frags[WRITE].add(frag);
    }

    public int getWriteCount() {
        return frags[WRITE].size();
    }

    public FileFrag getWrite(int index) {
        return (FileFrag) frags[WRITE].get(index);
    }

    public void addDesign(FileFrag frag) {
        frags[DESIGN].add(frag);
    }

    public int getDesignCount() {
        return frags[DESIGN].size();
    }

    public FileFrag getDesign(int index) {
        return (FileFrag) frags[DESIGN].get(index);
    }

    public int getFormCount() {
        return frags[FORM].size();
    }

    public FileFrag getForm(int index) {
        return (FileFrag) frags[FORM].get(index);
    }

    public int getExcelSubmitCount() {
        return frags[EXCEL_SUBMIT].size();
    }

    public FileFrag getExcelSubmit(int index) {
        return (FileFrag) frags[EXCEL_SUBMIT].get(index);
    }

    public void readXML(XMLableReader reader) {
        // Entries come only from child nodes; the Allocation tag itself adds nothing.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("DS".equals(tagName)) {
            String name = reader.getAttrAsString("name", null);
            // A DS tag without a name is ignored.
            if (name != null) {
                dsPrivilege.add(name);
            }
            return;
        }
        for (int i = 0; i < KINDS.length; i++) {
            if (KINDS[i].equals(tagName)) {
                String path = reader.getAttrAsString("path", null);
                // An entry without a path is ignored, and disallow defaults to false.
                if (path != null) {
                    frags[i].add(new FileFrag(path, reader.getAttrAsBoolean("disallow", false)));
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < KINDS.length; i++) {
            for (int k = 0; k < frags[i].size(); k++) {
                FileFrag frag = (FileFrag) frags[i].get(k);
                writer.startTAG(KINDS[i]).attr("path", frag.getPath());
                // Written only when true, matching the false default on reading.
                if (frag.isDisallow()) {
                    writer.attr("disallow", true);
                }
                writer.end();
            }
        }
        // Connection names follow HashSet order, which is not fixed.
        for (Iterator it = dsPrivilege.iterator(); it.hasNext(); ) {
            writer.startTAG("DS").attr("name", String.valueOf(it.next())).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Allocation cloned = (Allocation) super.clone();
        // super.clone shares the array and the set, so fresh ones are made and the copies change
        // independently. The FileFrag objects themselves are shared.
        cloned.frags = new List[KINDS.length];
        for (int i = 0; i < frags.length; i++) {
            cloned.frags[i] = new ArrayList(frags[i]);
        }
        cloned.dsPrivilege = new HashSet(dsPrivilege);
        return cloned;
    }
}
