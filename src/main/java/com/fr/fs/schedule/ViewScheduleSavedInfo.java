/*
 * Records what a scheduled task produced: a list of parameter maps, a list of generated file
 * names, saved query parameters and a show type, all readable from and writable to XML.
 * addMapTemplateFileName appends to both lists together, so entry i of mapList pairs with entry i
 * of templateFileNameList. readXML fills the two lists from separate Map and TemplateFileName
 * elements, so after a load the pairing follows the order of those elements. Lookups pick a file
 * name by a suffix such as .xls, .doc or .pdf, optionally narrowed by the parameter values the
 * user entered.
 */
package com.fr.fs.schedule;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewScheduleSavedInfo implements Serializable, Cloneable, XMLWriter, XMLFileReader, XMLReadable{

    private static final long serialVersionUID = 1L;
    
    /**
     * 参数面板的参数Map的list 作用是存储可能存在的多新参数
     * 如 list存放了4种定时任务参数  分别是 Map{city  =1}  Map{city = 2}  Map{ name =2}  Map{name =3}
     * 
     */
    private List mapList ;
    
    /**
     * 模板和类型的文件列表
     * 存在可能存在多种导出的文件列表
     */
    private List templateFileNameList;
    
    /*
     * 保存查询参数
     */
    private Parameter[] fArrayParameters = null;

    /**
     * Written into every map as a showtype entry and restored from it on read; when several maps
     * hold one, the last map read wins.
     */
    private int showType;

    public ViewScheduleSavedInfo() {
        mapList = new ArrayList();
        templateFileNameList = new ArrayList();
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * 获取查询参数
     * @return  用户保存的查询参数
     */
    public Parameter[] getFArrayParameters() {
        return fArrayParameters;
    }

    /**
     * 设置查询参数,参数是用户数据库中存储的参数
     * @param fArrayParameters 用户数据库中的参数
     */
    public void setFArrayParameters(Parameter[] fArrayParameters) {
        this.fArrayParameters = fArrayParameters;
    }

    /**
     * 参数面板的参数Map 和 其相应生成的模块文件一[同存入 list ]
     * 并且生成的模板信息
     * @param Map列表对象
     * @param templateFileName Map相对应的模板文件
     */
    public void addMapTemplateFileName(Map Map, String templateFileName) {
        // A null map or name adds nothing, which keeps the two lists the same length.
        if (Map == null || templateFileName == null) {
            return;
        }
        mapList.add(Map);
        templateFileNameList.add(templateFileName);
    }

    /**
     * templateFileName在List中是否存在
     * @param templateFileName 需要判断的模板名字
     * @return true 存在  false 不存在
     */
    public boolean containTemplateFileName(String templateFileName) {
        return templateFileNameList.contains(templateFileName);
    }

    /**
     * 根据Map的多种可能性生成对应的扫描文件
     * Map是参数填写面板参数的值
     * suffix是后缀名
     * @param Map 参数面板中的参数信息
     * @param suffix 生成相应的后缀名的文件
     */
    private String getFileName(Map Map, String suffix) {
        
        //判断Map是否为空，为空就直接返回
        if (Map.size() < 1) {
            // With no entered parameters, the first name ending in suffix is returned, whatever
            // parameters it was made with.
            return getSingleFileName(suffix);
        }
        
        //若不为空，将Map中的key值存到string[]中
        String[] paraName = paraName(Map);
        int size = mapList.size();
        
        //将存储过来多种Map以及生成的对象名称做一个判断
        
        //判断条件成立的条件是 mapList的MapI 与 Map中的key一致，且它们对应的key值也一致
        //这个判断有一个bug 就是假设 mapList的MapI比 Map中的key多，这个时候发生什么是个谜
        
        
        for (int i = 0; i < size; i++) {
            Map currentMap = (Map) mapList.get(i);
            boolean isSame = true;
            // For each entered key, a stored map fails only when it holds a non-null value for
            // that key that differs from the entered one; a missing key does not count against it.
            // Example: entered {city=1} matches stored {name=2} but not stored {city=2}.
            for (int j = 0, len = Map.size(); j < len; j++) {
                Object value = currentMap.get(paraName[j]);
                if (currentMap.get(paraName[j]) != null && !ComparatorUtils.equals(value, Map.get(paraName[j]))) {
                    isSame = false;
                    break;
                }
            }
            //如果对应上了，就直接返回那个对象的名
            if (isSame && (((String) templateFileNameList.get(i)).endsWith(suffix)))
                return (String) templateFileNameList.get(i);
        }
        return "";
    }

    /**
     * 将Map中的key值存到string[]中
     * @param Map 需要提取值的Map
     * @return 存储key值的字符串数组
     */
    private String[] paraName(Map Map) {
        Set set = Map.keySet();
        String[] names = new String[set.size()];
        Iterator iter = set.iterator();
        
        //循环时刻key值存入字符串中
        for (int i = 0; iter.hasNext(); i++) {
            // Keys are cast to String, so a map with other key types throws ClassCastException
            // here.
            names[i] = (String) iter.next();
        }
        return names;
    }

    /**
     * 存储单后缀名的从这个存储对象列表中获取某个后缀名对象的名称
     * @param suffix 需要查找的对象后缀
     * @return 后缀对象的名为suffix或者空
     */
    public String getSingleFileName(String suffix) {
        int size = templateFileNameList.size();
        for (int i = 0; i < size; i++) {
            // Returns the first name in insertion order that ends in suffix, or an empty string
            // when none does.
            if (templateFileNameList.get(i).toString().endsWith(suffix)) {
                return templateFileNameList.get(i).toString();
            }
        }
        return "";
    }

    /**
     * 从这个存储对象列表中获取后缀名为suffix的所有对象的名称, 按存入的顺序
     * @param suffix 需要查找的对象后缀
     * @return 后缀为suffix的对象的名字
     */
    public String[] getFileNames(String suffix) {
        List names = new ArrayList();
        for (int i = 0; i < templateFileNameList.size(); i++) {
            if (templateFileNameList.get(i).toString().endsWith(suffix)) {
                names.add(templateFileNameList.get(i).toString());
            }
        }
        // Gives an empty array when no name matches.
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * 获取对应的excel类型的模块文件的名字
     * @param Map 参数面板中的参数数值的集合
     * @return xls类型的模块文件的的名字
     */
    public String getExcelName(Map Map) {
        // getExcelName, getWordName and getPDFName differ only in the suffix they pass.
        return getFileName(Map, ".xls");
    }

    /**
     * 获取对应的Word类型的模块文件的名字
     * @param Map  参数面板中的参数数值的集合
     * @return doc类型的模块文件的的名字
     */
    public String getWordName(Map Map) {
        return getFileName(Map, ".doc");
    }

    /**
     * 获取对应的pdf类型的模块文件的名字
     * @param Map   参数面板中的参数数值的集合
     * @return pdf类型的模块文件的名字
     */
    public String getPDFName(Map Map) {
        return getFileName(Map, ".pdf");
    }

    /**
     * 获取Map中参数的钥值Key
     * @return 参数面板中参数名的字符串集合
     */
    public String[] getParameterNames() {
        List names = new ArrayList();
        // Names come only from the first stored map, so at least one map must exist; an empty
        // mapList throws IndexOutOfBoundsException.
        Iterator it = ((Map) mapList.get(0)).keySet().iterator();
        while (it.hasNext()) {
            names.add("" + it.next());
        }
        String[] parameterNames = new String[names.size()];
        names.toArray(parameterNames);
        return parameterNames;
    }

    /**
     * 获取mapList中定时任务生成的参数对应的Value
     * @param name 参数名
     * @return mapList中定时任务生成的name参数对应的Value
     */
    public Object[] getParameterValues(String name) {
        List values = new ArrayList();
        int size = mapList.size();
        for (int i = 0; i < size; i++) {
            // One value per stored map in list order, with null where a map lacks the name, so
            // index i lines up with map i.
            values.add(((Map) mapList.get(i)).get(name));
        }
        Object[] parameterValues = new Object[values.size()];
        values.toArray(parameterValues);
        return parameterValues;
    }


    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Map".equals(tagName)) {
                final ListMap map = new ListMap();
                // The map is added before its entries are read, so a Map element with no usable
                // MapKV children still gives an empty map.
                mapList.add(map);
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "MapKV".equals(reader.getTagName())) {
                            final String keyObj = reader.getAttrAsString("key", null);
                            // A MapKV without a key attribute is skipped together with its value.
                            if (keyObj == null) {
                                return;
                            }

                            reader.readXMLObject(new XMLReadable() {
                                public void readXML(XMLableReader reader) {
                                    if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                                        Object value = BaseXMLUtils.readObject(reader);
                                        // writeXML keeps the show type as a MapKV keyed showtype in each map
                                        if ("showtype".equals(keyObj)) {
                                            // Integer.parseInt throws NumberFormatException if the
                                            // stored text is not an integer; writeXML writes it as
                                            // decimal text.
                                            showType = Integer.parseInt(String.valueOf(value).trim());
                                        } else {
                                            map.put(keyObj, value);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            } else if ("TemplateFileName".equals(tagName)) {
                String elementValue;
                // A TemplateFileName element with no text adds nothing.
                if ((elementValue = reader.getElementValue()) != null) {
                    templateFileNameList.add(elementValue);
                }
            } else if ("Parameters".equals(tagName)) {
                // A Parameters element replaces any query parameters that were set before.
                setFArrayParameters(BaseXMLUtils.readParameters(reader));
            }
        }
    }

    public Object readFileContent(XMLableReader reader) {
        ViewScheduleSavedInfo viewScheduleSavedInfo = new ViewScheduleSavedInfo();
        reader.readXMLObject(viewScheduleSavedInfo);
        return viewScheduleSavedInfo;
    }

    public Object errorHandler() {
        return new ViewScheduleSavedInfo();
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ViewScheduleSavedInfo");
        for (int i = 0; i < mapList.size(); i++) {
            Map map = (Map) mapList.get(i);
            writer.startTAG("Map");
            for (Iterator iter = map.keySet().iterator(); iter.hasNext(); ) {
                Object key = iter.next();
                Object value = map.get(key);
                // Keys are written as text and read back as strings, so keys of other types come
                // back in their text form.
                writer.startTAG("MapKV").attr("key", Utils.objectToString(key));
                BaseXMLUtils.writeObject(writer, value);
                writer.end();
            }
            //添加通知模板标示的内容
            writer.startTAG("MapKV").attr("key", "showtype");
            // Because this is written inside each map, the show type is not saved at all when
            // mapList is empty.
            BaseXMLUtils.writeObject(writer, "" + showType);
            writer.end();

            writer.end();
        }
        for (int i = 0; i < templateFileNameList.size(); i++) {
            String templateFileName = (String) templateFileNameList.get(i);
            writer.startTAG("TemplateFileName").textNode(templateFileName).end();
        }

        /**
         * 写入查询参数
         */ 
        if(!ArrayUtils.isEmpty(fArrayParameters)){
            // Nothing is written when there are no query parameters, so a reloaded instance keeps
            // fArrayParameters null.
            BaseXMLUtils.writeParameters(writer, fArrayParameters);
        }
        
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy: the clone shares mapList, templateFileNameList and
        // the parameter array with the original.
        return super.clone();
    }

}
