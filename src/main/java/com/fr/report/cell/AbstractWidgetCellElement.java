/*
 * Cell element that also carries a widget, stored in the optional attributes under a key the
 * subclass chooses. XML writing appends the widget after the base content, and reading picks up a
 * Widget or CellEditorDef child in addition to the base children. Privilege changes are mirrored
 * onto the widget's own sets, and clone gives the copy's widget its own copies of those sets.
 */
package com.fr.report.cell;

import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 有widget的cellElement
 */
public abstract class AbstractWidgetCellElement extends AbstractCellElement implements WidgetAttrElem {

    protected abstract CellElementAttribute getWidgetAttr();
    /**
     * 返回控件
     *
     * @return 控件
     */
    public Widget getWidget() {
        return (Widget) optionalAttributes.get(getWidgetAttr());
    }

    protected void setCompatibleWidget(Widget widget){
        // Widgets found inside a legacy CellGUIAttr become this cell's widget.
        setWidget(widget);
    }

    /**
     * 设置控件
     *
     * @param widget 控件
     */
    public void setWidget(Widget widget) {
        putAttr(getWidgetAttr(), widget);
    }

    /**
     * XML 保存
     *
     * @param writer XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        Widget widget = getWidget();
        if (widget != null) {
            GeneralXMLTools.writeXMLable(writer, widget, "Widget");
        }
    }


    /**
     * XML 读取
     *
     * @param reader XML 读取
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The base readXML has already handled this child, but it ignores Widget and CellEditorDef
        // tags, so each node is processed only once.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Widget".equals(tagName) ||
                    "CellEditorDef".equals(tagName)) {
                setWidget(WidgetXmlUtils.readWidget(reader));
            }
        }
    }

    /**
     *  根据权限来设置控件状态，隐藏，禁用
     * @param authority  权限
     * @param canUse    可用
     */
    public void changeAuthorityState(String authority, boolean canUse) {
        if (authority == null) {
            return;
        }
        if (canUse) {//有权限，把无权限的去掉
            getPrivilegeInvisibleSet().remove(authority);
            if (getWidget() != null) {
                getWidget().getPrivilegeInvisibleSet().remove(authority);
                getWidget().getPrivilegeUnusableSet().remove(authority);
            }
        } else {
            //无权限时控件同时隐藏并禁用
            getPrivilegeInvisibleSet().add(authority);
            // Denying marks the widget both invisible and unusable. Granting clears the
            // cell's set and the widget's.
            if (getWidget() != null) {
                getWidget().getPrivilegeInvisibleSet().add(authority);
                getWidget().getPrivilegeUnusableSet().add(authority);
            }
        }
    }

    /**
     * clone
     * @return clone后的cellelement
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractWidgetCellElement ce = (AbstractWidgetCellElement)super.clone();
        // After the base clone, the copy's widget gets new copies of the source widget's invisible
        // and unusable sets, so later privilege edits on one do not show up in the other's sets.
        if(getWidget() != null) {
            ce.getWidget().setPrivilegeInvisibleSet(this.cloneHashSet(getWidget().getPrivilegeInvisibleSet()));
            ce.getWidget().setPrivilegeUnusableSet(this.cloneHashSet(getWidget().getPrivilegeUnusableSet()));
        }
        return ce;
    }


}
