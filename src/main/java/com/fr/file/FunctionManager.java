package com.fr.file;

import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.GeneralContext;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's own formula functions, kept in functions.xml in the resources folder.
 */
public class FunctionManager extends XMLFileManager {
    private static final String XML_TAG = "FunctionManager";
    /**
     * Null until first use and again after a change of environment.
     */
    private static FunctionManager functionManager = null;

    private List functionDefList = new ArrayList();

    static {
        // On a change of environment the instance is dropped, so the next getInstance reads that
        // environment's functions.xml.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                FunctionManager.envChanged();
            }
        });
    }

    private FunctionManager() {
    }

    /**
     * The manager of the current environment, read from its file on first use.
     */
    public static synchronized FunctionManager getInstance() {
        if (functionManager == null) {
            functionManager = new FunctionManager();
            functionManager.readXMLFile();
        }
        return functionManager;
    }

    private static synchronized void envChanged() {
        functionManager = null;
    }

    /**
     * Replaces the functions by those of the stream and writes them to the environment.
     */
    public static synchronized void readInputStream(InputStream input) throws Exception {
        // The stream is read into a new manager; if reading throws, the current functions stay in
        // place.
        FunctionManager manager = new FunctionManager();
        XMLTools.readInputStreamXML(manager, input);
        functionManager = manager;
        // Saved only after the instance is replaced, so a failed write leaves the new functions in
        // use but not saved.
        GeneralContext.getEnvProvider().writeResource(functionManager);
    }

    public String fileName() {
        return "functions.xml";
    }

    public int getFunctionDefCount() {
        return functionDefList.size();
    }

    public FunctionDef getFunctionDef(int index) {
        // Index must be from 0 to getFunctionDefCount() - 1.
        return (FunctionDef) functionDefList.get(index);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && FunctionDef.XML_TAG.equals(reader.getTagName())) {
            FunctionDef def = new FunctionDef();
            reader.readXMLObject(def);
            // A definition without a name or a class is dropped here, so it is never written back.
            if (def.getName() != null && def.getClassName() != null) {
                functionDefList.add(def);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < functionDefList.size(); i++) {
            getFunctionDef(i).writeXML(writer);
        }
        writer.end();
    }

    /**
     * The current definitions as rows of NAME, CLASS and DESCRIPTION (the server's function list).
     */
    public static class FunctionTableData extends AbstractParameterTableData {
        private static final String[] COLUMNS = {"NAME", "CLASS", "DESCRIPTION"};

        public DataModel createDataModel(Calculator calculator) {
            // The manager is taken once, when the model is made; a later change of environment
            // does not reach this model.
            final FunctionManager manager = getInstance();
            return new AbstractDataModel() {
                public int getColumnCount() {
                    return COLUMNS.length;
                }

                public String getColumnName(int columnIndex) {
                    return COLUMNS[columnIndex];
                }

                public int getRowCount() {
                    // Read live, so rows follow the manager's list as it is at each call.
                    return manager.getFunctionDefCount();
                }

                public Object getValueAt(int rowIndex, int columnIndex) {
                    FunctionDef def = manager.getFunctionDef(rowIndex);
                    // Any column other than 0 and 1 gives the description.
                    return columnIndex == 0 ? def.getName() : columnIndex == 1 ? def.getClassName() : def.getDescription();
                }
            };
        }
    }
}
