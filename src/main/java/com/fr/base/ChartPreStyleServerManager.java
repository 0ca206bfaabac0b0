package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

//管理器管理默认图表样式
public class ChartPreStyleServerManager extends XMLFileManager implements XMLReadable, XMLWriter {
    private static final String XML_TAG = "ChartPreStyleServerManager";
    /**
     * Filled lazily by getInstance and cleared by envChanged, so the next getInstance rereads the
     * file for the new environment.
     */
    private static ChartPreStyleServerManager styleManager = null;
    private HashMap preStyleMap;//保存所有的Style
    private String currentStyle;//当前样式
    private Object styleEditing;//正在编辑的样式
    //地图对应的key
    private HashMap gisMapKeys;

    static {
        // Registered once at class load. Any environment switch drops the cached manager.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ChartPreStyleServerManager.envChanged();
            }
        });
    }

    public ChartPreStyleServerManager() {
        preStyleMap = new HashMap();
        currentStyle = "";
        // Both keys are seeded here, so the setters, which only overwrite existing keys, take
        // effect unless the live map from getGisMapKeys is altered.
        gisMapKeys = new HashMap() {{
            put("baiduKey", "");
            put("googleKey", "");
        }};
    }

    /**
     * 获取图表样式管理器, 首次调用时从文件读取
     */
    public static synchronized ChartPreStyleServerManager getInstance() {
        // Shares the class lock with envChanged and readInputStream, so a reset cannot interleave
        // with a reload.
        if (styleManager == null) {
            readChartPreStyle();
        }

        return styleManager;
    }


    public void putPreStyle(String name, Object style) {
        preStyleMap.put(name, style);
    }

    public void setCurrentStyle(String currentStyle) {
        this.currentStyle = currentStyle;
    }

    public String getCurrentStyle() {
        return currentStyle;
    }

    public void setStyleEditing(Object pre) {
        this.styleEditing = pre;
    }

    public Object getStyleEditing() {
        return styleEditing;
    }

    public Iterator names() {
        return preStyleMap.keySet().iterator();
    }

    /**
     * Returns null both for an unknown name and for a name mapped to null.
     */
    public Object getPreStyle(Object name) {
        if (preStyleMap.containsKey(name)) {
            return preStyleMap.get(name);
        }
        return null;
    }

    public boolean containsName(Object name) {
        return preStyleMap.containsKey(name);
    }

    /**
     * Returns null while currentStyle names no stored style, for example the initial "".
     */
    public Object getDefaultPreStyle() {
        return getPreStyle(getCurrentStyle());
    }

    private static synchronized void envChanged() {
        styleManager = null;
    }

    /**
     * Private and reached only from getInstance under the class lock. It clears the styles before
     * reading, so names gone from the file do not linger.
     */
    private static void readChartPreStyle() {
        if (styleManager == null) {
            styleManager = new ChartPreStyleServerManager();
        }
        styleManager.clearPreStyles();
        styleManager.readXMLFile();
    }

    public void clearPreStyles() {
        preStyleMap.clear();
    }

    public String fileName() {
        return "chartPreStyle.xml";
    }

    //获取mapkeys
    public HashMap getGisMapKeys() {
        return gisMapKeys;
    }

    //获取百度的key
    public String getBaiduKey() {
        if (gisMapKeys.containsKey("baiduKey")) {
            return (String) gisMapKeys.get("baiduKey");
        }
        return "";
    }

    //设置百度的key
    public void setBaiduKey(String baiduKey) {
        if (gisMapKeys.containsKey("baiduKey")) {
            gisMapKeys.put("baiduKey", baiduKey);
        }
    }

    //获取google的key
    public String getGoogleKey() {
        if (gisMapKeys.containsKey("googleKey")) {
            return (String) gisMapKeys.get("googleKey");
        }
        return "";
    }

    //设置google的key
    public void setGoogleKey(String googleKey) {
        if (gisMapKeys.containsKey("googleKey")) {
            gisMapKeys.put("googleKey", googleKey);
        }
    }

    //获取百度API
    public String getBaiduSource() {
        // A blank key gives "" rather than a script address with an empty key.
        String key = getBaiduKey();
        if (StringUtils.isBlank(key)) {
            return "";
        }
        StringBuffer strb = new StringBuffer();
        strb.append("http://api.map.baidu.com/api?v=2.0&ak=");
        strb.append(key);
        return strb.toString();
    }

    //获取google的api
    public String getGoogleSource() {
        String key = getGoogleKey();
        if (StringUtils.isBlank(key)) {
            return "";
        }
        StringBuffer strb = new StringBuffer();
        strb.append("http://maps.googleapis.com/maps/api/js?key=");
        strb.append(key);
        strb.append("&sensor=false");
        return strb.toString();
    }

    /**
     * 写出图表样式
     */
    public void writerPreChartStyle() {
        Env currentEnv = FRContext.getCurrentEnv();
        // Without a current environment nothing is written and no error is logged.
        if (currentEnv == null) {
            return;
        }
        try {
            currentEnv.writeResource(styleManager);
        } catch (IOException e) {
            FRLogger.getLogger().error(Inter.getLocText(new String[]{"Chart", "Style", "Failed"}));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 从输入流中读取然后写出
     */
    public static synchronized void readInputStream(InputStream inputStream) throws Exception {
        // Needs getInstance to have run since the last environment change, because it does not
        // create the manager. The stream's styles replace the existing ones, and the result is
        // written back through the environment provider.
        styleManager.clearPreStyles();
        XMLTools.readInputStreamXML(styleManager, inputStream);
        GeneralContext.getEnvProvider().writeResource(styleManager);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals("CPSattr", tagName)) {
                // A missing attribute gives "", which matches no stored style.
                setCurrentStyle(reader.getAttrAsString("currentStyle", ""));

            } else if (ComparatorUtils.equals("OnePreStyle", tagName)) {
                // Final so the inner reader can capture it. Entries with an empty name are parsed
                // but not stored.
                final String name = reader.getAttrAsString("name", "");
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (ComparatorUtils.equals(reader.getTagName(), "OnePre")) {
                            XMLable xmlable = GeneralXMLTools.readXMLable(reader);
                            if (StringUtils.isNotEmpty(name)) {
                                putPreStyle(name, xmlable);
                            }
                        }
                    }
                });
            } else if (ComparatorUtils.equals("GisMapKeys", tagName)) {
                // Overwrites both keys. An absent attribute becomes "", which the getters then
                // treat as blank.
                gisMapKeys.put("baiduKey", reader.getAttrAsString("baiduKey", ""));
                gisMapKeys.put("googleKey", reader.getAttrAsString("googleKey", ""));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        writer.startTAG("CPSattr").attr("currentStyle", getCurrentStyle()).end();
        if (!preStyleMap.isEmpty()) {
            // HashMap order, so OnePreStyle elements may come out in any order. Names are written
            // with toString, and every value must be XMLable or the cast fails.
            Iterator iterator = preStyleMap.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                writer.startTAG("OnePreStyle")
                        .attr("name", key.toString());
                GeneralXMLTools.writeXMLable(writer, (XMLable) preStyleMap.get(key), "OnePre");
                writer.end();
            }
        }
        // Always true after construction unless a caller cleared the live map, so the keys are
        // normally written even when blank.
        if (!gisMapKeys.isEmpty()) {
            writer.startTAG("GisMapKeys")
                    .attr("baiduKey", getBaiduKey())
                    .attr("googleKey", getGoogleKey())
                    .end();
        }
        writer.end();
    }
}
