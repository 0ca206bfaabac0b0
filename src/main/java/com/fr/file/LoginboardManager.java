package com.fr.file;

import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of the login page (its texts, images...), name to value, kept in loginboard.xml.
 */
public class LoginboardManager extends XMLFileManager {
    private static final String XML_TAG = "LoginboardManager";
    /**
     * Null until first use and again after a change of environment.
     */
    private static LoginboardManager loginboardManager = null;

    /**
     * LinkedHashMap keeps the file's order when the settings are written back.
     */
    private Map loginboardMap = new LinkedHashMap();

    static {
        // On a change of environment the instance is dropped, so the next getInstance reads that
        // environment's loginboard.xml.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                LoginboardManager.envChanged();
            }
        });
    }

    private LoginboardManager() {
    }

    public static synchronized LoginboardManager getInstance() {
        if (loginboardManager == null) {
            loginboardManager = new LoginboardManager();
            loginboardManager.readXMLFile();
        }
        return loginboardManager;
    }

    private static synchronized void envChanged() {
        loginboardManager = null;
    }

    public String fileName() {
        return "loginboard.xml";
    }

    /**
     * A copy of the settings, which the caller may add its own values to.
     */
    public Map getLoginboardMap() {
        // Changes to the copy never reach the manager, but the HashMap copy does not keep the
        // file's order.
        return new HashMap(loginboardMap);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                // A nameless entry is skipped, a missing value is stored as "", and a repeated
                // name keeps the last value.
                loginboardMap.put(name, reader.getAttrAsString("value", ""));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        Iterator it = loginboardMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // String.valueOf writes a null key or value as the text "null".
            writer.startTAG("Attr").attr("name", String.valueOf(entry.getKey()))
                    .attr("value", String.valueOf(entry.getValue())).end();
        }
        writer.end();
    }
}
