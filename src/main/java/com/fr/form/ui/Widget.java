/*
 * Abstract base for form controls that holds a name, enabled and visible flags, and two sets of
 * privilege authorities that hide or disable the control for matching roles. The privilege sets
 * are created lazily by their getters and edited by the change, add, remove and clean methods.
 * clone copies both sets. writeXML stores them as comma-joined attributes inside WidgetAttr, and
 * readXML reads them back from there. createJSONConfig merges the stored flags with a role check
 * taken from the calculator, then adds data-control values, a widget URL from the repository and
 * any listeners to the client JSON.
 */
package com.fr.form.ui;

import com.fr.base.Utils;
import com.fr.form.event.Observer;
import com.fr.general.ComparatorUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/** 控件 */
public abstract class Widget extends Observer implements XMLable, Serializable {

    /** 默认字号大小 */
    public static int DEFAULT_FONT_SIZE = 12;

    /** 单击事件 */
    public static final String EVENT_CLICK = "click";

    /** 初始化事件 */
    public static final String AFTERINIT = "afterinit";

    /** 编辑前事件 */
    public static final String BEFOREEDIT = "beforeedit";

    /** 编辑后事件 */
    public static final String AFTEREDIT = "afteredit";

    /** 状态改变事件 */
    public static final String CHANGE = "change";

    /** 结束编辑事件 */
    public static final String STOPEDIT = "stopedit";

    /** 改变属性触发事件 */
    public static final String EVENT_STATECHANGE = "statechange";

    /** XML标签 */
    public static final String XML_TAG = "Widget";

	/** 控件禁用或者可编辑 */
	protected boolean disabled;

	/** 控件是否可见 */
	protected boolean invisible;

    protected String widgetName;//控件的名字

    //权限系统对其控制的权限点集合
    protected HashSet privilegeInvisibleSet;//控件是否可见（当角色身份符合set中的条件时，该控件为不可见）
    protected HashSet privilegeUnusableSet;//控件是否可用（当角色身份符合set中的条件时，该控件为不可用）

    private boolean isChartRelated = false;//是图表组件相关吗？默认不是图表相关

    public abstract String getXType();

	public abstract boolean isEditor();

    /**
     * 获取控件名字
     * @return 控件名字
     */
    public String getWidgetName() {
        // A null name reads as an empty string here, but createJSONConfig and writeXML read the
        // field directly: they skip it when it is null or empty.
        return this.widgetName == null ? "" : this.widgetName;
    }

    /**
     * 设置控件名字
     * @param widgetName 控件名字
     */
    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    /**
     * 是否可用
     * @return 是否可用
     */
    public boolean isEnabled() {
        return !disabled;
    }

    /**
     * 设置是否可用
     * @param isEnabled 是否可用
     */
    public void setEnabled(boolean isEnabled){
        this.disabled = !isEnabled;
    }

    /**
     * 是否可见
     * @return 是否可见
     */
    public boolean isVisible() {
        return !invisible;
    }

    public boolean hasDataOnInit() {
        return false;
	}

    /**
     * 设置是否可见
     * @param isVisible 是否可见
     */
    public void setVisible(boolean isVisible){
        this.invisible = !isVisible;
    }

    /**
     * 判断权限集合中是否包含了指定权限
     * @param authority 权限
     * @return 根据权限判断控件是否为不可见
     */
    public boolean isDoneVisibleAuthority(String authority){
        if (authority == null){
            return false;
        }
        return getPrivilegeInvisibleSet().contains(authority);
    }

    /**
     * 判断权限集合中是否包含了指定权限
     * @param authority 权限
     * @return 根据权限判断控件是否为不可用
     */
    public boolean isDoneUsableAuthority(String authority){
        if (authority == null){
            return false;
        }
        return getPrivilegeUnusableSet().contains(authority);
    }

    /**
     * Passing true removes the authority only from the invisible set and leaves the unusable set
     * as it is. Passing false adds it to both sets. For example, unchecking "A" and then checking
     * it again leaves "A" only in the unusable set.
     */
    public void changeVisibleAuthorityState(String authority, boolean state){
        if (authority == null){
            return;
        }
        if (state){// checked
            getPrivilegeInvisibleSet().remove(authority);
        } else {// 取消复选框,默认同时增加到不可用和不可见权限集里
            getPrivilegeInvisibleSet().add(authority);
            getPrivilegeUnusableSet().add(authority);
        }
    }

    /**
     * Touches only the unusable set; visibility for the authority is unchanged.
     */
    public void changeUsableAuthorityState(String authority, boolean state){
        if (authority == null){
            return;
        }
        if (state){// checked
            getPrivilegeUnusableSet().remove(authority);
        } else {// 取消复选框,保存到Unusable里
            getPrivilegeUnusableSet().add(authority);
        }
    }

    /**
     * Removes the authority from both sets, so it neither hides nor disables the control
     * afterwards.
     */
    public void cleanAuthority(String authority){
        if (authority == null){
            return;
        }
        if (getPrivilegeInvisibleSet().contains(authority)){
            getPrivilegeInvisibleSet().remove(authority);
        }
        if (getPrivilegeUnusableSet().contains(authority)){
            getPrivilegeUnusableSet().remove(authority);
        }
    }

    /**
     * 设置是否图表相关
     * @param isRelated 是否图表相关
     */
    public void setChartRelated(boolean isRelated){
        this.isChartRelated = isRelated;
    }

    /**
     * 是否图表相关
     * @return 是否图表相关
     */
    public boolean isChartRelated(){
        return this.isChartRelated;
    }

	/**
	 * 是否支持移动端
	 * @return 是否支持移动端
	 */
	public boolean supportMobile(){
		return true;
	}

    /**
     * 获取不可见权限集合
     * @return 不可见权限集合
     */
    public HashSet getPrivilegeInvisibleSet() {
        // Setters may store null, and the next getter call replaces it with a fresh empty set, so
        // callers of the getter always get a non-null set.
        if(this.privilegeInvisibleSet == null){
            this.privilegeInvisibleSet = new HashSet();
        }
        return this.privilegeInvisibleSet;
    }

    /**
     * 获取不可用权限集合
     * @return 不可用权限集合
     */
    public HashSet getPrivilegeUnusableSet() {
        if(this.privilegeUnusableSet == null){
            this.privilegeUnusableSet = new HashSet();
        }
        return this.privilegeUnusableSet;
    }

    /**
     * 设置不可见权限集合
     * @param privilegeInvisibleSet 不可见权限集合
     */
    public void setPrivilegeInvisibleSet(HashSet privilegeInvisibleSet) {
        this.privilegeInvisibleSet = privilegeInvisibleSet;
    }

    /**
     * 设置不可用权限集合
     * @param privilegeUnusableSet 不可用权限集合
     */
    public void setPrivilegeUnusableSet(HashSet privilegeUnusableSet) {
        this.privilegeUnusableSet = privilegeUnusableSet;
    }

    public void addPrivilegeInvisibleSet(String item) {
        getPrivilegeInvisibleSet().add(item);
    }

    public void removePrivilegeInvisibleSet(String item) {
        getPrivilegeInvisibleSet().remove(item) ;
    }

    /**
     * 克隆
     * @return Object 克隆对象
     * @exception CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the field references, so both sets are replaced with new sets. Adding
        // or removing authorities on the clone then leaves the original unchanged, while the
        // elements themselves are shared.
        Widget widget = (Widget) super.clone();
        widget.setPrivilegeUnusableSet(cloneHashSet(getPrivilegeUnusableSet()));
        widget.setPrivilegeInvisibleSet(cloneHashSet(getPrivilegeInvisibleSet()));
        return widget;
    }

    /**
     * hashSet克隆
     * @param hashSet hashSet
     * @return StringSet克隆
     */
    private HashSet cloneHashSet(HashSet hashSet) {
        // Copies elements one by one into a new set. Callers pass the result of a getter, so the
        // argument is non-null.
        HashSet newset = new HashSet();
        for (Iterator iter = hashSet.iterator(); iter.hasNext();) {
            Object element = iter.next();
            newset.add(element);
        }
        return newset;
    }

	public JSONObject createJSONConfig(Repository ctx, Calculator calculator) throws JSONException {
		JSONObject jo = new JSONObject();
        jo.put("type", this.getXType());

		if (widgetName != null) {
            // The name goes to the client in upper case, while widgetUrl below is looked up with
            // the name as stored.
            jo.put("widgetName", widgetName.toUpperCase());
		}

		//处理权限
        ArrayList roles = PrivilegeManager.getRoleFromCalculator(calculator);
        HashSet invisibleSet = getPrivilegeInvisibleSet();
        HashSet unusableSet = getPrivilegeUnusableSet();
        // Starts from the stored flags, which are used unchanged when the role list is empty. With
        // roles present, the control is invisible or disabled if the stored flag already says so,
        // or if Utils.checkCross reports a match between the roles and the matching privilege set.
        boolean invisible = this.invisible;
        boolean disabled = this.disabled;
        if (!roles.isEmpty()) {
            ///如果当前权限功能开启，判断权限对控件控制的结果
            invisible = !this.isVisible() || Utils.checkCross(roles, invisibleSet);
            disabled = !this.isEnabled() || Utils.checkCross(roles, unusableSet);
        }

        jo.put("disabled", disabled);
        jo.put("invisible", invisible);

		// Data controls are marked for submission, and their value config is added only when
		// getWidgetValue returns non-null.
		if (this instanceof DataControl) {
			jo.put("needSubmit", true);
			WidgetValue dict = ((DataControl) this).getWidgetValue();
            if (dict != null) {
				dict.createJSONConfig(jo, calculator);
			}
		}

        String widgetUrl = ctx.checkoutObject(widgetName, "widget");
		jo.put("widgetUrl", widgetUrl);

		JSONArray listenerJa = createJSONListener(ctx);
		// The listeners key is left out entirely when there are no listeners.
		if (listenerJa.length() > 0) {
			jo.put("listeners", listenerJa);
		}
		return jo;
	}

    /**
     * The default returns the value unchanged.
     */
    public Object value2Config(Object value, CalculatorProvider cp) {
		return value;
	}

    /**
     * 哈希值
     *
     * @return 哈希值
     */
    public int hashCode() {
        // Folds in each field with multiplier 89. For example, a parent hash of 0 with disabled
        // true, invisible false and a null name gives ((0*89+1)*89+0)*89+0 = 7921. The privilege
        // sets and the chart flag are left out, matching equals.
        return ((super.hashCode() * 89 + (disabled?1:0)) * 89 + (invisible?1:0)) * 89 +
               ((widgetName == null) ? 0 :widgetName.hashCode());

    }

    /**
     * 是否完全等价
     *
     * @param  obj 控件对象
     * @return 若等价则返回true,否则返回false.
     */
    public boolean equals(Object obj) {
        // Two widgets that differ only in privilege sets or the chart flag compare equal.
        return obj instanceof Widget &&
               super.equals(obj) &&
               ComparatorUtils.equals(((Widget)obj).widgetName, this.widgetName) &&
               (this.disabled == ((Widget) obj).disabled) &&
               (this.invisible == ((Widget) obj).invisible);
    }

    /**
     * Returns the class name without its package, e.g. "com.fr.form.ui.NameWidget" becomes
     * "NameWidget".
     */
    public String toString() {
        String fullName = this.getClass().getName();
        return fullName.substring(fullName.lastIndexOf(".") + 1);
    }

    /**
     * Called for each node, and the parent reads first. Absent WidgetAttr attributes default to
     * false, which pairs with writeXML writing them only when true.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Disable")) {
            	 this.disabled = Boolean.valueOf(reader.getElementValue()).booleanValue();
            } else if (tagName.equals("WidgetName")){
                this.widgetName = reader.getAttrAsString("name", null);
            } else if (tagName.equals("WidgetAttr")){
                this.disabled = reader.getAttrAsBoolean("disabled", false);
                this.invisible = reader.getAttrAsBoolean("invisible", false);
                // writeXML writes the privilege tags inside WidgetAttr, so they are read there
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader r) {
                        if (r.isChildNode()) {
                            readPrivilege(r);
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds to the existing sets rather than clearing them. writeXML leaves a trailing comma, and
     * String.split drops trailing empty strings, so "a,b," yields ["a","b"].
     */
    private void readPrivilege(XMLableReader reader) {
        String tagName = reader.getTagName();
        if (tagName.equals("PrivilegeInvisible")) {
            String privilegeInvisibleReaded = reader.getAttrAsString("privilegeInvisibleSet", "");
            String[] invisiblePrivilegeArray = privilegeInvisibleReaded.split(",");
            int lenInvisible = invisiblePrivilegeArray.length;
            for (int j = 0; j < lenInvisible; j++) {
                String category = invisiblePrivilegeArray[j];
                getPrivilegeInvisibleSet().add(category);
            }
        } else if (tagName.equals("PrivilegeUnusable")) {
            String privilegeUnusableReaded = reader.getAttrAsString("privilegeUnusableSet", "");
            String[] unusablePrivilegeArray = privilegeUnusableReaded.split(",");
            int lenUnusable = unusablePrivilegeArray.length;
            for (int j = 0; j < lenUnusable; j++) {
                String category = unusablePrivilegeArray[j];
                getPrivilegeUnusableSet().add(category);
            }
        }
    }

    /**
     * The privilege tags are nested inside WidgetAttr, before the end call at the bottom closes
     * it; readXML expects them there.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (StringUtils.isNotEmpty(widgetName)){
            writer.startTAG("WidgetName").attr("name", widgetName).end();
        }
        writer.startTAG("WidgetAttr");
        if (disabled) {
            writer.attr("disabled", disabled);
        }
        if (invisible) {
            writer.attr("invisible", invisible);
        }
        if (getPrivilegeInvisibleSet().size() > 0) {
            writer.startTAG("PrivilegeInvisible") ;
            StringBuffer sbInvisibleCategory = new StringBuffer();
            // The size check above went through the getter, so the field is non-null when iterated
            // here.
            for (Iterator iterInvisible = privilegeInvisibleSet.iterator(); iterInvisible.hasNext(); ) {
                Object cat = iterInvisible.next();
                sbInvisibleCategory.append(cat);
                sbInvisibleCategory.append(",");
            }
            writer.attr(
                    "privilegeInvisibleSet",
                    sbInvisibleCategory.toString());
            writer.end() ;
        }
        if (getPrivilegeUnusableSet().size() > 0) {
            writer.startTAG("PrivilegeUnusable");
            StringBuffer sbUnusableCategory = new StringBuffer();
            for (Iterator iterUnusable = privilegeUnusableSet.iterator(); iterUnusable.hasNext(); ) {
                Object cat = iterUnusable.next();
                sbUnusableCategory.append(cat);
                sbUnusableCategory.append(",");
            }
            writer.attr(
                    "privilegeUnusableSet",
                    sbUnusableCategory.toString());
            writer.end() ;
        }
        // Closes the WidgetAttr tag opened above.
        writer.end();
    }

}
