package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.Browser;

import java.util.Iterator;
import java.util.Map;

/**
 * The icons of the tool bar buttons, by name: each the path of an image resource. The browser
 * gets them as the classes of a style sheet.
 */
public class IconManager implements XMLable {

    public static final String XML_TAG = "IM";

    private static IconManager iconManager = null;
    /**
     * Starts at class load time, so a cached style sheet from an earlier run is not taken as
     * current.
     */
    private static long lastModified = System.currentTimeMillis();

    /** Icon name to image path, in the order they were added. */
    private ListMap iconMap = new ListMap();

    public IconManager() {
    }

    /**
     * The icons in use: those of the WidgetManager's file once it is read, none before.
     */
    public static synchronized IconManager getIconManager() {
        // Until an icon file is read, this is an empty manager with no icons.
        if (iconManager == null) {
            iconManager = new IconManager();
        }
        return iconManager;
    }

    /**
     * When the icons in use last changed, for the browser's cache of the style sheet.
     */
    public static long getLastModified() {
        return lastModified;
    }

    private static synchronized void setIconManager(IconManager im) {
        iconManager = im;
        lastModified = System.currentTimeMillis();
    }

    public int getIconCount() {
        return iconMap.size();
    }

    /**
     * The image path of the icon, or null.
     */
    public String getIconPath(String name) {
        return (String) iconMap.get(name);
    }

    public void addIcon(String name, String path) {
        if (name != null && path != null) {
            iconMap.put(name, path);
            // Only changes to the manager in use move lastModified. Adding to a copy leaves the
            // browser cache as it is.
            if (this == iconManager) {
                lastModified = System.currentTimeMillis();
            }
        }
    }

    /**
     * A style sheet with a class ".x-emb-" + name for each icon, whose background is the icon's
     * image served by the servlet's resource op.
     * @param servletURL the servlet's URL
     * @param browser    the browser the sheet is for
     * @return the style sheet
     */
    public String getCssFile(String servletURL, Browser browser) {
        // An empty manager serves the icons of the manager in use instead.
        IconManager used = this.iconMap.isEmpty() ? getIconManager() : this;
        StringBuffer css = new StringBuffer();
        for (Iterator it = used.iconMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            // For example, name "save" gives ".x-emb-save {background-image:
            // url(<servletURL>?op=resource&resource=<path>) !important;}".
            css.append(".x-emb-").append(e.getKey()).append(" {background-image: url(")
                    .append(servletURL).append("?op=resource&resource=").append(e.getValue())
                    .append(") !important;");
            if (browser != null && browser.isMobile()) {
                // On mobile browsers the image is scaled to 16 x 16 pixels.
                css.append("background-size: 16px 16px;");
            }
            css.append("}\n");
        }
        return css.toString();
    }

    /**
     * Reads Icon elements (name and path); the icons read become the icons in use.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Icon".equals(reader.getTagName())) {
            addIcon(reader.getAttrAsString("name", null), reader.getAttrAsString("path", null));
            // Runs after each Icon element, so this manager is the one in use from its first icon
            // on, and lastModified moves each time.
            setIconManager(this);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Iterator it = iconMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            writer.startTAG("Icon").attr("name", (String) e.getKey()).attr("path", (String) e.getValue()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        IconManager im = (IconManager) super.clone();
        // The copy gets its own map, so adding icons to it leaves the original unchanged.
        im.iconMap = new ListMap();
        im.iconMap.putAll(iconMap);
        return im;
    }

    public boolean equals(Object obj) {
        // Equality and hash depend on the icons alone.
        return obj instanceof IconManager && ComparatorUtils.equals(iconMap, ((IconManager) obj).iconMap);
    }

    public int hashCode() {
        return iconMap.hashCode();
    }
}
