package com.fr.base;

import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.LogConfig;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * The server's settings (charset, servlet mapping, print, mail, log...), kept in config.xml in
 * the resources folder.
 */
public class ConfigManager extends XMLFileManager {
    private static final String XML_TAG = "ReportServerParameterManager";
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final String DEFAULT_SERVLET_MAPPING = "ReportServer";

    private static ConfigManager configManager = null;

    private String serverCharset = DEFAULT_CHARSET;
    private String servletMapping = DEFAULT_SERVLET_MAPPING;
    private boolean supportGzip = false;
    private boolean downChromeFrameInLocal = false;
    private boolean licUseLock = false;
    private boolean popupFlashPrintSetting = true;
    private boolean fitPaper = true;
    private boolean popupPdfPrintSetting = true;
    private boolean popupAppletPrintSetting = true;
    private Level serverLogLevel = Level.WARNING;
    private String resultSaverClassName = null;
    private EmailManager emailManager = new EmailManager();
    private LogConfig logConfig = null;
    private JDBCDatabaseConnection platformConnection = null;
    // class of the attribute -> the attribute, e.g. ReportWebAttr
    private Map globalAttributes = new LinkedHashMap();

    static {
        // Registered when the class loads: a change of environment drops the cached settings, so
        // the next getInstance reads the new environment's config.xml.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ConfigManager.envChanged();
            }
        });
    }

    private ConfigManager() {
    }

    /**
     * The settings of the current environment, read from its file on first use.
     */
    public static synchronized ConfigManager getInstance() {
        // Synchronized together with envChanged and readInputStream, so the file is read by one
        // thread only and no caller sees a half-read instance.
        if (configManager == null) {
            configManager = new ConfigManager();
            configManager.readXMLFile();
        }
        return configManager;
    }

    private static synchronized void envChanged() {
        configManager = null;
    }

    /**
     * Replaces the settings by those of the stream and writes them to the environment.
     */
    public static synchronized void readInputStream(InputStream input) throws Exception {
        // Read into a new instance and swapped in only after reading succeeds, so a bad stream
        // leaves the current settings. If writeResource throws, the new settings are already in
        // use.
        ConfigManager manager = new ConfigManager();
        XMLTools.readInputStreamXML(manager, input);
        configManager = manager;
        GeneralContext.getEnvProvider().writeResource(configManager);
    }

    public String fileName() {
        return "config.xml";
    }

    /**
     * The charset of the pages and answers the server writes; UTF-8 unless set.
     */
    public String getServerCharset() {
        return serverCharset;
    }

    public void setServerCharset(String serverCharset) {
        // Blank falls back to UTF-8, so the charset is never null or empty.
        this.serverCharset = StringUtils.isBlank(serverCharset) ? DEFAULT_CHARSET : serverCharset;
    }

    /**
     * The path the report servlet is mapped at, relative to the web application.
     */
    public String getServletMapping() {
        return servletMapping;
    }

    public void setServletMapping(String servletMapping) {
        this.servletMapping = StringUtils.isBlank(servletMapping) ? DEFAULT_SERVLET_MAPPING : servletMapping;
    }

    public boolean isSupportGzip() {
        return supportGzip;
    }

    public void setSupportGzip(boolean supportGzip) {
        this.supportGzip = supportGzip;
    }

    public boolean isDownChromeFrameInLocal() {
        return downChromeFrameInLocal;
    }

    public boolean isLicUseLock() {
        return licUseLock;
    }

    public void setLicUseLock(boolean licUseLock) {
        this.licUseLock = licUseLock;
    }

    public boolean isPopupFlashPrintSetting() {
        return popupFlashPrintSetting;
    }

    public void setPopupFlashPrintSetting(boolean popupFlashPrintSetting) {
        this.popupFlashPrintSetting = popupFlashPrintSetting;
    }

    public boolean isFitPaper() {
        return fitPaper;
    }

    public void setFitPaper(boolean fitPaper) {
        this.fitPaper = fitPaper;
    }

    public boolean isPopupPdfPrintSetting() {
        return popupPdfPrintSetting;
    }

    public void setPopupPdfPrintSetting(boolean popupPdfPrintSetting) {
        this.popupPdfPrintSetting = popupPdfPrintSetting;
    }

    public boolean isPopupAppletPrintSetting() {
        return popupAppletPrintSetting;
    }

    public void setPopupAppletPrintSetting(boolean popupAppletPrintSetting) {
        this.popupAppletPrintSetting = popupAppletPrintSetting;
    }

    public Level getServerLogLevel() {
        return serverLogLevel;
    }

    /**
     * The class of the user's ResultSaver, or null for the default one.
     */
    public String getResultSaverClassName() {
        return resultSaverClassName;
    }

    public EmailManager getEmailManager() {
        return emailManager;
    }

    public void setEmailManager(EmailManager emailManager) {
        this.emailManager = emailManager == null ? new EmailManager() : emailManager;
    }

    /**
     * What the server logs, or null when it was never set.
     */
    public LogConfig getLogConfig() {
        return logConfig;
    }

    /**
     * The database of the platform, or null when the embedded one is used.
     */
    public JDBCDatabaseConnection getPlatformConnection() {
        return platformConnection;
    }

    /**
     * The server wide attribute of a class (e.g. the web attributes of all reports), or null.
     */
    public Object getGlobalAttribute(Class attrClass) {
        return globalAttributes.get(attrClass);
    }

    public void putGlobalAttribute(Class attrClass, Object attr) {
        if (attr == null) {
            globalAttributes.remove(attrClass);
        } else {
            globalAttributes.put(attrClass, attr);
        }
    }

    public void readXML(XMLableReader reader) {
        // Only children of the root are handled; the call for the root element itself does
        // nothing.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            // When Attr is present, a missing attribute resets the field to its default; when Attr
            // is absent, the current values stay.
            setServerCharset(reader.getAttrAsString("serverCharset", DEFAULT_CHARSET));
            setServletMapping(reader.getAttrAsString("servletMapping", DEFAULT_SERVLET_MAPPING));
            supportGzip = reader.getAttrAsBoolean("supportGzip", false);
            downChromeFrameInLocal = reader.getAttrAsBoolean("downChromeFrameInLocal", false);
            licUseLock = reader.getAttrAsBoolean("licUseLock", false);
            resultSaverClassName = reader.getAttrAsString("resultSaver", null);
            String level = reader.getAttrAsString("serverLogLevel", null);
            if (level != null) {
                try {
                    // Level.parse takes a name such as "WARNING" or a number such as "900". An
                    // unknown value keeps the previous level and is only logged.
                    serverLogLevel = Level.parse(level);
                } catch (IllegalArgumentException e) {
                    FRContext.getLogger().error("Unknown log level " + level);
                }
            }
        } else if ("PrintSetting".equals(tag)) {
            popupFlashPrintSetting = reader.getAttrAsBoolean("popupFlash", true);
            fitPaper = reader.getAttrAsBoolean("fitPaper", true);
            popupPdfPrintSetting = reader.getAttrAsBoolean("popupPdf", true);
            popupAppletPrintSetting = reader.getAttrAsBoolean("popupApplet", true);
        } else if ("EmailManager".equals(tag)) {
            // Read into a new manager and assigned afterwards, so the mail settings are replaced
            // as a whole and never left null.
            EmailManager mail = new EmailManager();
            reader.readXMLObject(mail);
            emailManager = mail;
        } else if ("LogConfig".equals(tag)) {
            // Missing attributes read as false.
            LogConfig lc = new LogConfig();
            lc.setRecordExe4page(reader.getAttrAsBoolean("exe4page", false));
            lc.setRecordExe4view(reader.getAttrAsBoolean("exe4view", false));
            lc.setRecordExe4write(reader.getAttrAsBoolean("exe4write", false));
            lc.setRecordExe4form(reader.getAttrAsBoolean("exe4form", false));
            lc.setRecordExp(reader.getAttrAsBoolean("exp", false));
            lc.setRecordPrt(reader.getAttrAsBoolean("prt", false));
            lc.setRecordErr(reader.getAttrAsBoolean("err", false));
            logConfig = lc;
        } else if ("PlatformConnection".equals(tag)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    // Only a JDBC connection is kept; any other kind is ignored and the previous
                    // platform connection stays.
                    if (r.isChildNode() && "Connection".equals(r.getTagName())) {
                        Connection conn = DataXMLUtils.readXMLConnection(r);
                        if (conn instanceof JDBCDatabaseConnection) {
                            platformConnection = (JDBCDatabaseConnection) conn;
                        }
                    }
                }
            });
        } else if ("GlobalAttribute".equals(tag)) {
            readGlobalAttribute(reader);
        }
    }

    // <GlobalAttribute class="..."> holds the attribute as it writes itself.
    private void readGlobalAttribute(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        if (StringUtils.isBlank(className)) {
            return;
        }
        try {
            final Class attrClass = GeneralUtils.classForName(className);
            // The class needs a public no-arg constructor and must be XMLReadable; otherwise the
            // attribute is logged and skipped.
            final XMLReadable attr = (XMLReadable) attrClass.newInstance();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    // The attribute is read from a child element of GlobalAttribute and registered
                    // only when one exists; several children are read into the same object.
                    if (r.isChildNode()) {
                        r.readXMLObject(attr);
                        // The key is the class named in the file, so getGlobalAttribute finds it
                        // only with that exact class, not a superclass.
                        putGlobalAttribute(attrClass, attr);
                    }
                }
            });
        } catch (Exception e) {
            FRContext.getLogger().error("Cannot read the global attribute " + className + ": " + e.getMessage(), e);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr")
                .attr("serverCharset", serverCharset)
                .attr("servletMapping", servletMapping)
                .attr("supportGzip", supportGzip)
                .attr("downChromeFrameInLocal", downChromeFrameInLocal)
                .attr("licUseLock", licUseLock)
                .attr("serverLogLevel", serverLogLevel.getName());
        // A blank class is left out and is read back as null.
        if (StringUtils.isNotBlank(resultSaverClassName)) {
            writer.attr("resultSaver", resultSaverClassName);
        }
        writer.end();
        writer.startTAG("PrintSetting")
                .attr("popupFlash", popupFlashPrintSetting)
                .attr("fitPaper", fitPaper)
                .attr("popupPdf", popupPdfPrintSetting)
                .attr("popupApplet", popupAppletPrintSetting)
                .end();
        // emailManager is never null: it starts set, and both the setter and readXML replace null
        // with a new manager.
        emailManager.writeXML(writer);
        if (logConfig != null) {
            writer.startTAG("LogConfig")
                    .attr("exe4page", logConfig.isRecordExe4page())
                    .attr("exe4view", logConfig.isRecordExe4view())
                    .attr("exe4write", logConfig.isRecordExe4write())
                    .attr("exe4form", logConfig.isRecordExe4form())
                    .attr("exp", logConfig.isRecordExp())
                    .attr("prt", logConfig.isRecordPrt())
                    .attr("err", logConfig.isRecordErr())
                    .end();
        }
        if (platformConnection != null) {
            writer.startTAG("PlatformConnection");
            DataXMLUtils.writeXMLConnection(writer, platformConnection, null);
            writer.end();
        }
        Iterator it = globalAttributes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Only attributes that are XMLWriter are saved; the others live in memory only and are
            // gone after the next read. readGlobalAttribute reads from a child element, so the
            // attribute's writeXML must open its own tag.
            if (entry.getValue() instanceof XMLWriter) {
                writer.startTAG("GlobalAttribute").attr("class", ((Class) entry.getKey()).getName());
                ((XMLWriter) entry.getValue()).writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }
}
