package com.fr.file;

import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom formulas (sort rules) that users of the ad hoc pane add, in order, kept in customreg.xml.
 */
public class CustomRegManager extends XMLFileManager {
    private static final String XML_TAG = "CustomRegManager";
    private static CustomRegManager customRegManager = null;

    private List sortRegs = new ArrayList();

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CustomRegManager.envChanged();
            }
        });
    }

    private CustomRegManager() {
    }

    public static synchronized CustomRegManager getInstance() {
        if (customRegManager == null) {
            customRegManager = new CustomRegManager();
            customRegManager.readXMLFile();
        }
        return customRegManager;
    }

    private static synchronized void envChanged() {
        customRegManager = null;
    }

    public String fileName() {
        return "customreg.xml";
    }

    /**
     * Adds the rule at the end; a blank or already kept rule is not added again.
     */
    public synchronized void addSortReg(String reg) {
        // Blank means only whitespace; duplicates are found by exact equality, so " a" and "a" are
        // both kept.
        if (reg != null && reg.trim().length() > 0 && !sortRegs.contains(reg)) {
            sortRegs.add(reg);
        }
    }

    /**
     * Puts the new rule in the place of the old one; an unknown old rule changes nothing.
     */
    public synchronized void editSortReg(String oldReg, String newReg) {
        int index = sortRegs.indexOf(oldReg);
        // An unknown old rule, or a null or blank new one, leaves the list unchanged.
        if (index < 0 || newReg == null || newReg.trim().length() == 0) {
            return;
        }
        // When the new rule is already kept elsewhere, the old entry is removed instead, so no
        // duplicate appears and the list shrinks by one.
        if (sortRegs.contains(newReg) && !newReg.equals(oldReg)) {
            sortRegs.remove(index);
        } else {
            sortRegs.set(index, newReg);
        }
    }

    public synchronized void removeSortReg(String reg) {
        // Only one copy can exist, since adding, editing and reading all refuse duplicates.
        sortRegs.remove(reg);
    }

    /**
     * The rules in the order they were added.
     */
    public synchronized String[] getSortRegs() {
        return (String[]) sortRegs.toArray(new String[sortRegs.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Reg".equals(reader.getTagName())) {
            String reg = reader.getElementValue();
            // Duplicates in the file are dropped on reading, the first one keeping its place.
            if (reg != null && !sortRegs.contains(reg)) {
                sortRegs.add(reg);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < sortRegs.size(); i++) {
            writer.startTAG("Reg").textNode((String) sortRegs.get(i)).end();
        }
        writer.end();
    }
}
