package com.fr.file;

import com.fr.cache.CacheConfiguration;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The server's cache settings (one per server), kept in cache.xml in the resources folder.
 */
public class CacheManager extends XMLFileManager {
    /**
     * Root element of cache.xml.
     */
    private static final String XML_TAG = "CacheManager";

    private static CacheManager instance;

    private CacheConfiguration dbConfig = new CacheConfiguration();
    private boolean alwaysReloadTpl = false;

    static {
        // On a change of environment the instance is dropped, so the next getInstance reads the
        // new environment's cache.xml.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CacheManager.envChanged();
            }
        });
    }

    private CacheManager() {
    }

    private static synchronized void envChanged() {
        instance = null;
    }

    /**
     * The settings file's name in resources/.
     */
    public String fileName() {
        return "cache.xml";
    }

    /**
     * Reads the settings sent in the stream, makes them the server's and saves them to cache.xml.
     */
    public static synchronized void readInputStream(java.io.InputStream in) throws Exception {
        // The settings are read into a new manager first; if reading throws, the current instance
        // stays in place.
        CacheManager manager = new CacheManager();
        com.fr.stable.xml.XMLTools.readInputStreamXML(manager, in);
        instance = manager;
        // Saved only after the instance has been replaced, so a failed write leaves the new
        // settings in use but not in the file.
        com.fr.base.FRContext.getCurrentEnv().writeResource(manager);
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
            instance.readXMLFile();
        }
        return instance;
    }

    /**
     * The settings of the cache of data (the results of table data).
     */
    public CacheConfiguration getDbConfig() {
        return dbConfig;
    }

    /**
     * Whether a template is read from its file on each use instead of from the cache.
     */
    public boolean isAlwaysReloadTpl() {
        return alwaysReloadTpl;
    }

    public void setAlwaysReloadTpl(Boolean alwaysReloadTpl) {
        // Null counts as false.
        this.alwaysReloadTpl = alwaysReloadTpl != null && alwaysReloadTpl.booleanValue();
    }

    public void readXML(XMLableReader reader) {
        // Settings live only in child elements; attributes of the root element are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            alwaysReloadTpl = reader.getAttrAsBoolean("alwaysReloadTpl", false);
        } else if ("DBCacheConfig".equals(tag)) {
            // A missing attribute keeps the current value, except memoryStoreEvictionPolicy, which
            // is set to null.
            dbConfig.setMaxElementsInMemory(reader.getAttrAsInt("maxElementsInMemory", dbConfig.getMaxElementsInMemory()));
            dbConfig.setMemoryStoreEvictionPolicy(reader.getAttrAsString("memoryStoreEvictionPolicy", null));
            dbConfig.setTimeToIdleSeconds(reader.getAttrAsLong("timeToIdleSeconds", dbConfig.getTimeToIdleSeconds()));
            dbConfig.setTimeToLiveSeconds(reader.getAttrAsLong("timeToLiveSeconds", dbConfig.getTimeToLiveSeconds()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Tags and attribute names must match those readXML looks for.
        writer.startTAG("Attr").attr("alwaysReloadTpl", alwaysReloadTpl).end();
        writer.startTAG("DBCacheConfig").attr("maxElementsInMemory", dbConfig.getMaxElementsInMemory())
                .attr("memoryStoreEvictionPolicy", dbConfig.getMemoryStoreEvictionPolicy().toString())
                .attr("timeToIdleSeconds", dbConfig.getTimeToIdleSeconds())
                .attr("timeToLiveSeconds", dbConfig.getTimeToLiveSeconds()).end();
        writer.end();
    }
}
