package com.fr.base;

import com.fr.chart.chartglyph.MapAttr;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The maps of the server (read from the resource file map.xml), by name.
 */
public class MapXMLHelper extends XMLFileManager {

    private static final String XML_TAG = "MapXML";
    private static MapXMLHelper instance;

    private Map maps = new LinkedHashMap();

    static {
        // When the environment changes, the instance is dropped, so the next getInstance reads the
        // new environment's map.xml.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                reset();
            }
        });
    }

    private static synchronized void reset() {
        instance = null;
    }

    /**
     * The helper, reading the file of the current environment the first time.
     */
    public static synchronized MapXMLHelper getInstance() {
        if (instance == null) {
            instance = new MapXMLHelper();
            instance.readXMLFile();
        }
        return instance;
    }

    /**
     * Replaces the maps by those of the stream and writes them to the environment.
     */
    public static synchronized void readInputStream(InputStream in) throws Exception {
        MapXMLHelper helper = getInstance();
        // Cleared first, so maps that are not in the stream are gone. Without an environment
        // provider, the new maps stay in memory only.
        helper.maps.clear();
        XMLTools.readInputStreamXML(helper, in);
        if (GeneralContext.getEnvProvider() != null) {
            GeneralContext.getEnvProvider().writeResource(helper);
        }
    }

    public String fileName() {
        return "map.xml";
    }

    /**
     * The map with that name (a MapAttr), or null.
     */
    public Object getMapAttr(String name) {
        // A null name gives null without a lookup.
        return name == null ? null : maps.get(name);
    }

    public void putMapAttr(String name, Object mapAttr) {
        maps.put(name, mapAttr);
    }

    public void removeMapAttr(String name) {
        maps.remove(name);
    }

    public Iterator mapNames() {
        return maps.keySet().iterator();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && MapAttr.XML_TAG.equals(reader.getTagName())) {
            MapAttr mapAttr = (MapAttr) reader.readXMLObject(new MapAttr());
            // A map with a name already present replaces the earlier one and keeps its position.
            maps.put(mapAttr.getName(), mapAttr);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Iterator it = maps.values().iterator(); it.hasNext(); ) {
            ((MapAttr) it.next()).writeXML(writer);
        }
        writer.end();
    }
}
