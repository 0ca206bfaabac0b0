/*
 * Base cell element holding a style, a value, a privilege-invisible set and a map of optional
 * attributes. The attribute map starts as a shared empty instance and is copied on first write
 * through putAttr. It falls back to the shared empty instance when its last entry is removed.
 * Subclasses supply the attribute keys for hyperlinks, GUI and page settings. The value is
 * transient and serialized by hand so Image values survive. XML output writes the value,
 * privileges and attributes, and readXML restores them child node by child node. clone makes deep
 * copies, while lightClone and deriveCellElement share state with the source.
 */
package com.fr.report.cell;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.base.background.ImageSerializable;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;

/**
 * 单元格的基类
 */
public abstract class AbstractCellElement implements CellElement {
    /**
     * getStyle puts DEFAULT_STYLE back if this is ever set to null, so readers never see null.
     */
    protected Style style = Style.DEFAULT_STYLE;                                    //单元格风格
    /**
     * Must only be changed through putAttr and removeAttr, which copy a shared instance before
     * writing to it.
     */
    protected OptionalAttribute optionalAttributes = SharedOptionalAttribute.EMPTY_ATTR;    //可选属性
    /**
     * Transient because writeObject and readObject handle it separately; after deserialization the
     * initializer does not run, so a stored null stays null rather than Primitive.NULL.
     */
    protected transient Object value = Primitive.NULL;                               //单元格值
    /**
     * Created lazily by getPrivilegeInvisibleSet; holds the names under which this cell is hidden.
     */
    protected HashSet privilegeInvisibleSet;                                  //界面报表权限隐藏标识集

    /**
     * 获取单元格的值
     *
     * @return 值
     */
    public Object getValue() {
        return value;
    }


    /**
     * 设置单元格的值
     *
     * @param value 要设置的值
     */
    public void setValue(Object value) {
        this.value = value;
    }


    /**
     * 获取代表单元格的值
     *
     * @return 单元格的值，用一对象表示
     */
    public Object getShowValue() {
        // Subclasses may return a display form here; writeCommonResultAttrXML writes this, whereas
        // writeXML writes getValue.
        return this.value;
    }


    /**
     * 返回权限隐藏标识集
     *
     * @return 权限隐藏标识集
     */
    public HashSet getPrivilegeInvisibleSet() {
        // Even read-only callers such as writeXML and isDoneAuthority create the set, so the
        // result is never null.
        if (privilegeInvisibleSet == null) {
            privilegeInvisibleSet = new HashSet();
        }
        return privilegeInvisibleSet;
    }

    /**
     * 设置权限隐藏标识集
     *
     * @param privilegeInvisibleSet 权限隐藏标识集
     * @return 参数标识集
     */
    public HashSet setPrivilegeInvisibleSet(HashSet privilegeInvisibleSet) {
        this.privilegeInvisibleSet = privilegeInvisibleSet;
        return privilegeInvisibleSet;
    }

    /**
     * 是否存在
     *
     * @return 是存在
     */
    public boolean isExist() {
        return true;
    }

    public CellExpandAttr getCellExpandAttr() {
        // A new default instance each call; changes made to it are not stored on the cell.
        return new CellExpandAttr();
    }

    /**
     * 功能描述：是否处理过权限
     *
     * @param name 权限名称
     * @return 如果权限标识集包含传入的参数, 返回true, 否则返回false
     */
    public boolean isDoneAuthority(String name) {
        if (name == null) {
            return false;
        }
        return getPrivilegeInvisibleSet().contains(name);
    }

    /**
     * 界面报表权限处理
     *
     * @param name   需要处理的权限
     * @param isShow 是否显示
     */
    public void changeAuthorityState(String name, boolean isShow) {
        if (name == null) {
            return;
        }
        // Granting removes the name and denying adds it, so the set lists exactly the names under
        // which the cell is hidden.
        if (isShow) {//有权限，把无权限的去掉
            getPrivilegeInvisibleSet().remove(name);
        } else {
            getPrivilegeInvisibleSet().add(name);
        }
    }

    /**
     * 界面报表权限处理
     *
     * @param name 需要处理的权限
     */
    public void cleanAuthority(String name) {
        if (name == null) {
            return;
        }
        if (getPrivilegeInvisibleSet().contains(name)) {
            getPrivilegeInvisibleSet().remove(name);
        }
    }

    /**
     * 取得Style
     *
     * @return 单元格风格
     */
    public Style getStyle() {
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        return style;
    }


    /**
     * 设置单元格风格
     *
     * @param style 要设置的风格
     */
    public void setStyle(Style style) {
        this.style = style;
    }

    protected abstract CellElementAttribute getNameHyperLinkGroupAttr();

    /**
     * 返回名称超级链接集合
     *
     * @return 名称超级链接集合
     */
    public NameJavaScriptGroup getNameHyperlinkGroup() {
        // Returns null when no hyperlink group is stored under the subclass's key.
        return (NameJavaScriptGroup) optionalAttributes.get(getNameHyperLinkGroupAttr());
    }

    /**
     * 设置值-超级链接名称映射表
     *
     * @param nhlg 参数映射表
     */
    public void setNameHyperlinkGroup(NameJavaScriptGroup nhlg) {
        putAttr(getNameHyperLinkGroupAttr(), nhlg);
    }

    protected void putAttr(CellElementAttribute key, Object value) {
        // Copy first so a shared attribute map, possibly used by many cells, is never changed in
        // place.
        ensureAttrNotShared();
        // Storing null deletes the key instead, e.g. setCellGUIAttr(null) removes the GUI
        // attribute.
        if(value == null){//把没用的属性删除掉
            removeAttr(key);
            return;
        }
        optionalAttributes.put(key, value);
    }

    protected void removeAttr(CellElementAttribute key) {
        optionalAttributes.remove(key);
        // Once the last attribute is gone the cell returns to the shared empty instance, so empty
        // cells do not each keep their own map.
        if (optionalAttributes.size() == 0) {
            optionalAttributes = SharedOptionalAttribute.EMPTY_ATTR;
        }
    }

    protected abstract CellElementAttribute getCellGUIAttrAttr();

    /**
     * 获取单元格GUI扩展属性
     *
     * @return GUI扩展属性
     */
    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) optionalAttributes.get(getCellGUIAttrAttr());
    }

    /**
     * 设置单元格GUI扩展属性
     *
     * @param cea GUI扩展属性
     */
    public void setCellGUIAttr(CellGUIAttr cea) {
        putAttr(getCellGUIAttrAttr(), cea);
    }

    protected abstract CellElementAttribute getPageAttr();

    /**
     * 返回扩展随页属性
     *
     * @return 扩展随页属性
     */
    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) optionalAttributes.get(getPageAttr());
    }

    public Object getCellWidgetAttr() {
        // Reads with the fixed WIDGET key rather than a key chosen by the subclass.
        return optionalAttributes.get(TemplateCellElementAttribute.WIDGET);
    }


    public void setCellPageAttr(CellPageAttr cpa) {
        putAttr(getPageAttr(), cpa);
    }

    protected void ensureAttrNotShared() {
        // An empty instance is replaced by a new map, a SharedOptionalAttribute is copied into a
        // private one, and any other map is already owned and is left as is.
        if (optionalAttributes == OptionalAttribute.EMPTY_ATTR) {
            optionalAttributes = new OptionalAttribute();
        } else if (optionalAttributes instanceof SharedOptionalAttribute) {
            optionalAttributes = ((SharedOptionalAttribute) optionalAttributes).copyToNewOptionalAttribute();
        }
    }

    public OptionalAttribute getOptionalAttributes() {
        // Returns the live map, so writes through it bypass the copy-on-write step in putAttr.
        return optionalAttributes;
    }


    public void setOptionalAttributes(OptionalAttribute optionalAttributes) {
        // Stores the caller's object directly; this cell and the caller then refer to the same
        // map.
        this.optionalAttributes = optionalAttributes;
    }

    public CellElement deriveCellElement(int column, int row) {
        try {
            // lightClone is a field-by-field copy, so the derived cell refers to the same value,
            // attribute map and privilege set as this one; only position (and spans in the
            // overload) differ.
            AbstractCellElement ce = (AbstractCellElement) this.lightClone();
            ce.setRow(row);
            ce.setColumn(column);
            return ce;
        } catch (CloneNotSupportedException exp) {
            // Wrapped in an unchecked exception so callers need not declare
            // CloneNotSupportedException.
            throw new RuntimeException(exp);
        }
    }

    public CellElement deriveCellElement(int column, int row, int colspan, int rowspan) {
        try {
            AbstractCellElement ce = (AbstractCellElement) this.lightClone();
            ce.setRow(row);
            ce.setRowSpan(rowspan);
            ce.setColumn(column);
            ce.setColumnSpan(colspan);
            return ce;
        } catch (CloneNotSupportedException exp) {
            throw new RuntimeException(exp);
        }
    }

    /**
     * 克隆一个CellElement并设置其坐标。
     *
     * @param column  克隆对象在横向的坐标
     * @param row     克隆对象在纵向的坐标
     * @param colspan 合并单元格的占列数
     * @param rowspan 合并单元格的占行数
     * @return CellElement的新克隆实例
     * @throws CloneNotSupportedException 如果对象不支持克隆抛出异常
     */
    public CellElement clone(int column, int row, int colspan, int rowspan)
            throws CloneNotSupportedException {
        // Uses the deep clone, then overwrites position and spans on the copy.
        AbstractCellElement ce = (AbstractCellElement) this.clone();
        ce.setColumn(column);
        ce.setRow(row);
        ce.setColumnSpan(colspan);
        ce.setRowSpan(rowspan);
        return ce;
    }

    /**
     * 轻克隆
     *
     * @return 克隆的对象
     * @throws CloneNotSupportedException Object, 不支持克隆
     */
    public Object lightClone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 克隆
     *
     * @return 克隆的对象
     * @throws CloneNotSupportedException Object, 不支持克隆
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractCellElement ce = (AbstractCellElement) super.clone();
        if (getValue() != null) {
            // The value is deep-copied and the attribute map cloned, while the Style reference is
            // reused by the copy.
            ce.setValue(BaseUtils.cloneObject(getValue()));
        }
        ce.optionalAttributes = (OptionalAttribute) this.optionalAttributes.clone();
        // getStyle never returns null, so this branch always runs.
        if (getStyle() != null) {
            ce.setStyle(getStyle());
        }
        // Copies the privilege set into a new HashSet so changes on the clone do not reach the
        // source; getPrivilegeInvisibleSet also creates the source's set if absent.
        ce.setPrivilegeInvisibleSet(cloneHashSet(getPrivilegeInvisibleSet()));
        return ce;
    }

    protected HashSet cloneHashSet(HashSet src) {
        // Shallow copy: a new set holding the same element objects.
        HashSet hs = new HashSet();
        for (Object obj : src) {
            hs.add(obj);
        }
        return hs;
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        // The value follows the default fields as one extra object; an ImageSerializable is
        // unwrapped back to its Image.
        Object v = in.readObject();
        if (v != null) {
            if (v instanceof ImageSerializable) {
                this.value = ((ImageSerializable) v).getImage();
            } else {
                this.value = v;
            }
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // java.awt.Image is not Serializable, so images are wrapped in ImageSerializable here and
        // unwrapped in readObject.
        if (this.value != null && this.value instanceof Image) {
            out.writeObject(new ImageSerializable((Image) this.value));
        } else {
            out.writeObject(this.value);
        }
    }


    /**
     * XML 保存(结果XML)
     *
     * @param writer XML输出流
     */
    public void writeCommonResultAttrXML(XMLPrintWriter writer) {
        // Result XML uses the show value and leaves out the privilege set that writeXML includes.
        Object v = getShowValue();
        if (v != null) {
            BaseXMLUtils.writeObject(writer, v);
        }
        writeAttrXML(writer);
    }

    private void writeAttrXML(XMLPrintWriter writer) {
        // Written in a fixed order, hyperlinks, GUI attribute, then page attribute, each only when
        // present.
        NameJavaScriptGroup nname = getNameHyperlinkGroup();
        if (nname != null) {
            nname.writeXML(writer);
        }
        CellGUIAttr gui = getCellGUIAttr();
        if (gui != null) {
            gui.writeXML(writer);
        }
        CellPageAttr pageAttr = getCellPageAttr();
        if (pageAttr != null) {
            pageAttr.writeXML(writer);
        }
    }

    /**
     * XML 保存
     *
     * @param writer XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        Object v = getValue();

        if (v != null) {
            BaseXMLUtils.writeObject(writer, v);
        }

        // Privileges are joined with a trailing comma, e.g. {"a","b"} becomes "a,b," in HashSet
        // iteration order; String.split drops the trailing empty piece when reading.
        if (getPrivilegeInvisibleSet().size() > 0) {
            writer.startTAG("PrivilegeInvisible");
            //权限隐藏标识以逗号分隔的String保存
            StringBuffer sb = new StringBuffer();
            // Reading the field directly is fine here because the getPrivilegeInvisibleSet call
            // above has already created it.
            for (Object privilege : privilegeInvisibleSet) {
                sb.append(privilege);
                sb.append(",");
            }
            writer.attr("privilegeInvisibleSet", sb.toString());
            writer.end();
        }
        writeAttrXML(writer);
    }


    /**
     * Called for widgets stored inside CellGUIAttr in older XML; this base version discards them.
     */
    protected void setCompatibleWidget(Widget widget) {
        //默认不处理，子类可覆盖以兼容旧模板中写在CellGUIAttr里的控件
    }

    /**
     * Every value read from an Object or O node goes through this before it is stored.
     */
    protected abstract Object dealWithSaveValue4Compatible(Object value);


    /**
     * XML 读取
     *
     * @param reader XML 读取
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Out-of-range values are clamped: a negative column or row becomes 0 and a span below
            // 1 becomes 1, e.g. cs="0" is read as 1.
            setColumn(Math.max(reader.getAttrAsInt("c", 0), 0));
            setRow(Math.max(reader.getAttrAsInt("r", 0), 0));
            setColumnSpan(Math.max(reader.getAttrAsInt("cs", 1), 1));
            setRowSpan(Math.max(reader.getAttrAsInt("rs", 1), 1));

            String styleIndex;
            // The cell is registered under the parsed style index; a non-numeric "s" makes
            // Integer.parseInt throw NumberFormatException.
            if ((styleIndex = reader.getAttrAsString("s", null)) != null) {
                // 样式同步,这里的style index需读写同步
                SynchronizedStyleList.getSynchronizedStyleList().put(Integer.parseInt(styleIndex), this);
            }
        }
        if (reader.isChildNode()) {
            doWithChildNode(reader);
        }
    }

    private void doWithChildNode(XMLableReader reader) {
        String tagName = reader.getTagName();
        // Each group accepts two tag names, so both spellings load into the same
        // NameJavaScriptGroup.
        boolean nameHyperLinkGroup = ComparatorUtils.equals("NameJavaScriptGroup", tagName) || ComparatorUtils.equals("NameHyperlinkGroup", tagName);
        boolean nameHyperlinks = ComparatorUtils.equals("NameHyperlinks", tagName) || ComparatorUtils.equals("HyperlinkMap", tagName);
        if (ComparatorUtils.equals("Object", tagName) || ComparatorUtils.equals("O", tagName)) {
            Object tmp;
            try {
                // Blank-content checking is on only for this read; the finally block turns it off
                // even if readObject throws.
                reader.ckeckBlankContent = true;
                tmp = BaseXMLUtils.readObject(reader, true);
            } finally {
                reader.ckeckBlankContent = false;
            }
            setValue(dealWithSaveValue4Compatible(tmp));
        } else if (nameHyperLinkGroup || nameHyperlinks) {
            NameJavaScriptGroup cHL = new NameJavaScriptGroup();
            reader.readXMLObject(cHL);
            setNameHyperlinkGroup(cHL);
        } else if ("CellGUIAttr".equals(tagName)) {
            // Widget and CellEditorDef children of CellGUIAttr are sent to setCompatibleWidget
            // instead of the GUI attribute; all other attributes and children go to the
            // CellGUIAttr.
            XMLObject cea = new XMLObject(new CellGUIAttr()) {
                public void readXML(XMLableReader reader) {
                    if (reader.isAttr()) {
                        ((CellGUIAttr) obj).readXML(reader);
                    } else if (reader.isChildNode()) {
                        String tagName = reader.getTagName();
                        if (ComparatorUtils.equals("Widget", tagName) || ComparatorUtils.equals("CellEditorDef", tagName)) {
                            //显示准备兼容低版本
                            AbstractCellElement.this.setCompatibleWidget(WidgetXmlUtils.readCellWidget(reader));
                        } else {
                            ((CellGUIAttr) obj).readXML(reader);
                        }
                    }
                }
            };
            reader.readXMLObject(cea);
            setCellGUIAttr((CellGUIAttr) cea.getObject());
        } else if ("CellPageAttr".equals(tagName) || "CellAttr".equals(tagName)) {
            CellPageAttr cpa = new CellPageAttr();
            reader.readXMLObject(cpa);
            setCellPageAttr(cpa);
        } else if ("PrivilegeInvisible".equals(tagName)) {
            // Names are added to the existing set rather than replacing it; "a,b," yields "a" and
            // "b".
            String[] split = reader.getAttrAsString("privilegeInvisibleSet", "").split(",");
            int length = split.length;
            for (int i = 0; i < length; i++) {
                getPrivilegeInvisibleSet().add(split[i]);
            }
        }
    }

    /**
     * 对象相等
     *
     * @param obj 另一个对象
     * @return 相等上返回true
     */
    public boolean equals(Object obj) {
        // Only style, optional attributes and value are compared; position, spans and the
        // privilege set do not affect equality.
        return obj instanceof AbstractCellElement && ComparatorUtils.equals(this.style, ((AbstractCellElement) obj).style)
                && ComparatorUtils.equals(this.optionalAttributes, ((AbstractCellElement) obj).optionalAttributes)
                && ComparatorUtils.equals(this.value, ((AbstractCellElement) obj).value);
    }
}
