/*
 * Keeps named widget configurations in insertion order, together with an icon manager, and
 * persists them in widgets.xml. The shared instance is created and loaded from the file on the
 * first getInstance call. An environment-change listener nulls it so the next call reloads.
 * readInputStream parses a stream into a fresh instance, swaps it in and writes it back as a
 * resource. Lookups hand out clones of stored configs. The static conversions scan all names for a
 * config or widget equal to the argument and return a NameWidget that refers to it by name.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.IconManager;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;

/**
 * 控件配置管理器
 */
public class WidgetManager extends XMLFileManager implements XMLable {
	private static WidgetManager widgetManager = null;

	static {
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				WidgetManager.envChanged();
			}
		});
	}

	/**
	 * Builds and loads the instance when none exists: on first use or after envChanged has cleared
	 * it.
	 */
	public static WidgetManager getInstance() {
		if (widgetManager == null) {
			widgetManager = new WidgetManager();
			widgetManager.readXMLFile();
		}
		return widgetManager;
	}

	/**
	 * Parses into a new manager before assigning it, so if reading throws, the previous shared
	 * instance stays in place.
	 */
	public static synchronized void readInputStream(InputStream in) throws Exception {
		WidgetManager manager = new WidgetManager();
		XMLTools.readInputStreamXML(manager, in);
		widgetManager = manager;
		FRContext.getCurrentEnv().writeResource(widgetManager);
	}

	private static synchronized void envChanged() {
		widgetManager = null;
	}

    /**
     * Keyed by config name, in insertion order, with positional access that renameWidgetConfig
     * uses.
     */
    private ListMap nameWidgetConfigMap = new ListMap();//名字与控件配置的map

    private IconManager iconManager = null;

    private WidgetManager() {
    }

    public String fileName() {
        return "widgets.xml";
    }

    public Iterator getWidgetConfigNameIterator() {
        return nameWidgetConfigMap.keySet().iterator();
    }

    // 获取控件配置，直接返回保持在内存里的控件配置，不要在外面做修改
    private WidgetConfig getStoredWidgetConfig(String widgetConfigName) {
        return (WidgetConfig) nameWidgetConfigMap.get(widgetConfigName);
    }

    /**
     * 设置图标
     * @param iconManager 图标管理器
     */
    private void setIconManager(IconManager iconManager) {
        this.iconManager = iconManager;
	}

    /**
     * 获取图标管理器
     * @return 图标管理器
     */
	public IconManager getIconManager() {
        // Each call overwrites the field with IconManager.getIconManager(), so a later writeXML
        // writes that manager.
        iconManager = IconManager.getIconManager();
    	return iconManager;
	}

    /**
     * 获取控件配置文件
     * @param widgetConfigName 控件配置名称
     * @return 返回控件配置的副本
     */
    public WidgetConfig getWidgetConfig(String widgetConfigName) {
        // A clone is returned so that callers' edits do not touch the stored config. A failed
        // clone is logged and yields null, the same result as an unknown name.
        WidgetConfig wc = getStoredWidgetConfig(widgetConfigName);
        try {
            return wc == null ? null : (WidgetConfig) wc.clone();
        } catch (CloneNotSupportedException exp) {
            FRContext.getLogger().error(exp.getMessage(), exp);
        }
        return null;
    }

    /**
     * 添加新的控件配置
     * @param widgetConfigName 控件名称
     * @param wc 控件配置
     */
	public void putWidgetConfig(String widgetConfigName, WidgetConfig wc){
        // A null config removes the name, and an existing name has its config replaced.
        if (wc == null){
            nameWidgetConfigMap.remove(widgetConfigName);
            return;
        }
        nameWidgetConfigMap.put(widgetConfigName, wc);
    }

    /**
     * 重命名控件配置
     * @param oldName 旧名称
     * @param newName 新名称
     * @return 是否成功重命名
     */
    public boolean renameWidgetConfig(String oldName, String newName){
        // Renames only when oldName exists and newName is unused; otherwise it returns false and
        // changes nothing. The stored config is put with oldName's index.
        if (nameWidgetConfigMap.containsKey(oldName) && !nameWidgetConfigMap.containsKey(newName)){
            int index = nameWidgetConfigMap.indexOf(oldName);
            nameWidgetConfigMap.put(index, newName, nameWidgetConfigMap.get(oldName));
            return true;
        }
        return false;
    }

    /**从manager中删除控件配置,如果没有对应控件配置则不操作
     * @param widgetConfigName 控件配置名称
     */
    public void removeWidgetConfig(String widgetConfigName) {
        nameWidgetConfigMap.remove(widgetConfigName);
    }

    /**从manager中删除所有控件配置*/
    public void clearAllWidgetConfig() {
        nameWidgetConfigMap.clear();
    }

    /**将控件配置转为NameWidget
     * @param wc 控件
     */
    // 把formulaWidget转化为NameWidget
    // 要先在WidgetManage中注册自定义的改控件
    public static Widget widgetConfig2NameWidget(WidgetConfig wc){
        // Each stored config is cloned and compared with wc. The first equal one yields a
        // NameWidget with that name, and null is returned when none match.
        WidgetManager widgetManager = WidgetManager.getInstance();
        for (Iterator iter = widgetManager.getWidgetConfigNameIterator(); iter.hasNext();) {
            String name = (String) iter.next();
            WidgetConfig cycleWc = widgetManager.getWidgetConfig(name);
            if (ComparatorUtils.equals(cycleWc, wc)){
                return new NameWidget(name);
            }
        }
        return null;
    }

    /**
     * 把控件转为nameWidget
     * @param w 控件
     */
    // 把formulaWidget转化为NameWidget
    // 要先在WidgetManage中注册自定义的改控件
    public static Widget widget2NameWidget(Widget w){
        WidgetManager widgetManager = WidgetManager.getInstance();
        for (Iterator iter = widgetManager.getWidgetConfigNameIterator(); iter.hasNext();) {
            String name = (String) iter.next();
            WidgetConfig cycleWc = widgetManager.getWidgetConfig(name);
            // Compares the widget built from each config with w, and returns w itself when no
            // config matches.
            if (ComparatorUtils.equals(cycleWc.toWidget(), w)){
                return new NameWidget(name);
            }
        }
        return w;
    }

	public void readXML(XMLableReader reader) {
		// The root's attribute callback clears existing configs first, so reading replaces the
		// contents rather than merging into them.
		if (reader.isAttr()) {
			clearAllWidgetConfig();
		}

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("XMLVersion")) {
				String ObjectText = "";
				ObjectText = reader.getElementValue();
				if (ObjectText != null) {
					reader.setXmlVersionByString(ObjectText);
				}
			} else if ("WidgetConfigMap".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && reader.getTagName().equals("WidgetConfig")) {
							String wcName = null;
							WidgetConfig wc = null;
							// WidgetConfig entries that have no name attribute, or whose config
							// cannot be read, are skipped.
							String wcNameTmp = reader.getAttrAsString("name", null);
							if (wcNameTmp != null) {
								wcName = wcNameTmp;
							}
							if (wcName == null) {
								return;
							}
							wc = WidgetXmlUtils.readXMLWidgetConfig(reader);
							if (wc == null) {
								return;
							}
                            putWidgetConfig(wcName, wc);
						}
					}
				});
			} else if ("IM".equals(tagName)) {
                iconManager = new IconManager();
				reader.readXMLObject(iconManager);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("WidgetManager");
        Iterator iterNames = getWidgetConfigNameIterator();
		// The WidgetConfigMap tag is written only when at least one name exists, using the stored
		// configs rather than clones.
		if (iterNames.hasNext()){
            writer.startTAG("WidgetConfigMap");
			while (iterNames.hasNext()) {
                String name = (String) iterNames.next();
                WidgetConfig wc = getStoredWidgetConfig(name);
				if (wc == null) {
					continue;
				}
                WidgetXmlUtils.writeXMLWidgetConfig(writer, wc, name);
			}
			writer.end();
		}
        // The icon tag is written only when an icon manager has been read or fetched.
        if (iconManager != null){
		    iconManager.writeXML(writer);
        }
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    public static final String XML_TAG = "WidgetManager";
}
