/*
 * Serves a tree widget's configuration and node data as JSON. Nodes come either layer by layer,
 * with one dictionary per level (treeNodeAttr), or from a single recursive table-data dictionary.
 * createJSONData chooses the route for each request: a non-empty filter parameter goes through the
 * filtering traversal, an asynchronous tree returns only the children of the requested node, and
 * otherwise the whole tree is walked at once. A session attribute named layerMap keeps the model
 * value chosen at each depth under keys LAYER1, LAYER2 and so on, and TreeLayerNameSpace exposes
 * it to the calculator so deeper dictionaries and conditions can use ancestor values. The paging
 * fields start, limit and count are shared by the traversals, and the default-value tree built by
 * createValueResult reaches the client only when createJSONConfig runs after it.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.JQNode;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeAttr;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.form.data.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.script.TreeLayerNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 树表单编辑器
 */
public class TreeEditor extends CustomWriteAbleRepeatEditor implements DataControl{

    /**
     * Event name the client fires when a node is added; it is listed in supportedEvents.
     */
    protected static final String EVENT_NODE_ADD = "nodeadd";


    /**
     * Holds the multi-selection, leaf-only and asynchronous flags, and the accessors below
     * delegate to it. Replacing it through setTreeAttr replaces all three flags at once.
     */
    protected TreeAttr treeAttr = new TreeAttr(false);

    /**
     * Index i holds the dictionary for depth i, so the array length is the tree depth. When it is
     * non-null it takes precedence over the single recursive dictionary on every data path.
     */
    protected TreeNodeAttr[] treeNodeAttr;//每一层的字典

    /**
     * Accumulates every TreeNodeAttr element read by readXML, so each new element appends one more
     * layer to treeNodeAttr.
     */
    private List treeNodeList = new ArrayList();

    private boolean isAutoBuild = false;
    private TableData tableData;
    private TableDataDictionary dictionary;

    /**
     * Follows whichever of the layer array or the table-data dictionary was read or set last.
     * getNodeOrDict returns it only when both of those are null.
     */
    private Object nodeOrDict; // 用于前台控件层区分不同的字典模式

    /**
     * Compared by reference, not by content, in equals.
     */
    private Map depandenceMap = null;


    private WidgetValue widgetValue;
    /**
     * Filled by createJSONDataByDefalutValue and consumed once by createJSONConfig, which clears
     * it so the same data is not sent twice.
     */
    private JSONObject joData;//默认值对应的树数据
    /**
     * Lazily built by getDataModel and shared by later asynchronous requests on this editor. It is
     * rebuilt only when a request carries a non-empty dependence object.
     */
    private RecursionDataModel cacheDataModel;

    //分页加载的起始位置、条数与已加载的结点数
    private int start = 0;
    /**
     * Maximum number of nodes to emit in one traversal; 0 means no limit.
     */
    private int limit = 0;
    /**
     * Number of nodes emitted so far by the layer traversal. The recursion shares it, so limit
     * applies to the whole tree rather than to each level.
     */
    private int count = 0;

    public String getXType() {
        return "tree";
    }

    /**
     * The first two names are plain events, and the third is the node-add constant above.
     */
    public String[] supportedEvents(){
        return new String[]{"afterinit", "click", EVENT_NODE_ADD};
    }

    /**
     * Creates a shadow dom element，返回true的话，就不是在客户端内嵌的。
     * @return 假
     */
    @Override
    public boolean isEditor() {
        // False means the widget is rendered directly rather than as an embedded cell editor.
        return false;
    }
    
    public boolean hasDataOnInit(){
    	return true;
    }
    
    public TreeAttr getTreeAttr() {
		return treeAttr;
	}

	public void setTreeAttr(TreeAttr treeAttr) {
		this.treeAttr = treeAttr;
	}

	/**
     * 树字典
     * @return 树字典
     */
    public TreeNodeAttr[] getTreeNodeAttr() {
        return treeNodeAttr;
    }

    /**
     * 树字典
     * @param treeNodeAttr 树字典
     */
    public void setTreeNodeAttr(TreeNodeAttr[] treeNodeAttr) {
        this.treeNodeAttr = treeNodeAttr;
    }

    /**
     * 是否可多选
     * @return 多选为真
     */
    public boolean isMultipleSelection() {
        return treeAttr.isMultipleSelection();
    }

    /**
     * 设置是否可多选
     * @param b 是否可多选
     */
    public void setMultipleSelection(boolean b) {
         treeAttr.setMultipleSelection(b);
    }

    /**
     * 是否只能选择叶子节点
     * @return 只能选择叶子节点时为真
     */
    public boolean isSelectLeafOnly() {
        return treeAttr.isSelectLeafOnly();
}

    /**
     * 设置是否只能选择叶子节点
     * @param b 为真时只能选择叶子节点
     */
    public void setSelectLeafOnly(boolean b) {
        treeAttr.setSelectLeafOnly(b);
    }

    /**
     * 判断是否是动态树结构
     * @return 动态树为真
     */
    public boolean isAjax() {
        return treeAttr.isAjax();
    }

    /**
     * 判断是否是动态树结构
     * @param isAjax 是动态树
     */
    public void setAjax(boolean isAjax) {
        treeAttr.setAjax(isAjax);
    }

    /**
     * 返回依赖的参数名
     * @param c 计算器
     * @return 依赖的参数名
     */
    public String[] dependence(Calculator c) {
        // Gathers parameter names from each layer's dictionary, skipping layers without one, and
        // then from the single dictionary. ArrayUtils.addAll puts each new set in front, so layers
        // depending on a and b give [b, a], and with a dictionary depending on d the result is [d,
        // b, a]. Duplicates are kept.
        String[] result = new String[0];
        if (treeNodeAttr != null) {
            int len = treeNodeAttr.length;
            for (int i = 0; i < len; i++) {
                Dictionary dict = treeNodeAttr[i].getDictionary();
                if (dict != null) {
                    result = (String[]) ArrayUtils.addAll(dict.getDependence(c), result);
                }
            }
        }
        if (dictionary != null) {
            return (String[]) ArrayUtils.addAll(dictionary.getDependence(c), result);
        }
        return result;
    }

    /**
     * 获取依赖关系图
     * @return 依赖关系图
     */
    public Map getDepandenceMap() {
        return depandenceMap;
    }

    /**
     * 设置依赖关系
     * @param depandenceMap dependence
     */
    public void setDepandenceMap(Map depandenceMap) {
        this.depandenceMap = depandenceMap;
    }



    /**
     * 创建JSON数据
     * @param sessionID session ID
     * @param c 计算器
     * @return json array
     * @throws Exception
     */
    public JSONArray createJSONData(SessionIDInfor sessionID, Calculator c, HttpServletRequest request) throws Exception {
    	// A filter request wins over both asynchronous and direct loading. Its paged result is
    	// wrapped by QNode.createTreeNode, the same as the direct path.
    	if(StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(request, "filter"))){
    		return JQNode.QNode.createTreeNode(generatedFilterTreeData(sessionID, c, request));
    	}
    	// An asynchronous tree answers with the children of one node only, identified by the id
    	// and value request parameters.
    	if(getTreeAttr().isAjax()){
    		return loadAjaxTreeData(sessionID, c, request);
    	}
    	return loadDirectTreeData(sessionID, c, request);
    }

    /**
     * 创建给前台传递的属性数据
     * @param controlAttr 属性
     * @param calculator 计算器
     */
    public void createValueResult(DataControl controlAttr, Calculator calculator, JSONObject jo, JSONObject controlConf) {
        // Created on demand so a tree saved without a value still produces a default-value result.
        if (widgetValue == null) {
            widgetValue = new WidgetValue();
        }
        // Computes the default value from the widget's name, selection mode and repeat-removal
        // setting; ob may be null or an FArray.
        Object ob = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(), isMultipleSelection(), this.isRemoveRepeat()), calculator, controlConf);
        try {
            JSONObject temp = createJSONDataByDefalutValue(ob, calculator);
            // Stored under the upper-cased widget name. A failure while building the tree data is
            // only logged, leaving jo without that entry.
            if (widgetName != null) {
                jo.put(widgetName.toUpperCase(), temp);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 创建JSON Config
     * @param ctx 类管理器，不处理
     * @param calculator 计算器
     * @return 配置
     */
    public JSONObject createJSONConfig(Repository ctx, Calculator calculator) throws JSONException {
        // Adds tree-specific keys on top of the base widget configuration.
        JSONObject configJSON = super.createJSONConfig(ctx, calculator);
        configJSON.put("render", true);
        try {
            configJSON.put("autoMode", true);
        }catch(JSONException e){
            FRContext.getLogger().error(e.getMessage(), e);
        }

        configJSON.put("mode", "remote");

        // The client loads children on demand only when the asynchronous flag is set.
        configJSON.put("async", treeAttr.isAjax());

        configJSON.put("mutiSelection", treeAttr.isMultipleSelection());

        // Multi-selection values are separated by ';' and single values by ','. TreeDataBuilder
        // splits the default value with the same character.
        configJSON.put("delimiter", getDelimiter());

        configJSON.put("selectLeafOnly", treeAttr.isSelectLeafOnly());

        // The key is added only when at least one layer or the dictionary depends on a parameter.
        String[] dps = dependence(calculator);
        if(!ArrayUtils.isEmpty(dps)){
            configJSON.put("dependence", dps);
        }

        // The default-value data prepared by createValueResult goes to the client once and is then
        // dropped.
        if(joData != null){
            configJSON.put("controlAttr", joData);
            joData = null;
        }

        return configJSON;
    }

    /**
     * A single selection is one path such as "A,B", and multiple selections are paths joined as
     * "A,B;C,D".
     */
    private String getDelimiter(){
        return treeAttr.isMultipleSelection() ? ";" : ",";
    }

    /**
     * 根据服务器控件默认值创建JSON数据
     * @param ob         default value
     * @param calculator 计算器
     * @return 默认值及对应的树数据
     */
    private JSONObject createJSONDataByDefalutValue(Object ob, Calculator calculator) throws Exception {
        // Always yields an object with a value key; an empty or missing default returns at once
        // without node data.
        joData = new JSONObject();
        joData.put("value", ob == null ? "" : ob);
        if (ob == null || ob.toString().length() == 0) {//默认值不存在
            return joData;
        }

        // Only an asynchronous tree passes the default down, so that only branches leading to it
        // are expanded. A direct tree passes null, which expands every node. A fresh layer map is
        // used because no session is involved here.
        List reData = generatedDirectTreeData(new HashMap(), calculator, "", getTreeAttr().isAjax() ? ob : null);
        joData.put("data", JQNode.QNode.createTreeNode(reData, isAjax()));

        // Each dependency value is evaluated as "$name" in the current calculator and stored under
        // the upper-cased name, so the client can tell which parameter values the default data was
        // built with.
        String[] dps = (String[]) ArrayUtils.addAll(widgetValue.getDependence(calculator), dependence(calculator));
        if(dps.length > 0){
            JSONObject dependence = new JSONObject();
            for(int i = 0; i < dps.length; i++){
                dependence.put(dps[i].toUpperCase(), calculator.evalValue("$" + dps[i]));
            }
            joData.put("dependence", dependence);
        }

        return joData;
    }

    /**
     * 动态加载树数据
     * @param sessionID session ID
     * @param calculator 计算器
     * @param request http请求
     * @return 树数据
     * @throws Exception 异常
     */
    private JSONArray loadAjaxTreeData(SessionIDInfor sessionID, Calculator calculator, HttpServletRequest request) throws Exception {
        // Asynchronous loads never page, so both bounds are cleared. count is not touched because
        // this path numbers and limits nodes locally.
        start = 0;
        limit = 0;
        String id = WebUtils.getHTTPRequestParameter(request, "id");
        String value = WebUtils.getHTTPRequestParameter(request, "value");
        int layer = 0;
        // The depth of the requested children equals the number of id segments. The root request
        // has no id and yields 0, while id "2-3" yields 2.
        if (id != null) {//根节点id会是null
            layer = id.split("-").length;
        }

        // value is the model value of the node being expanded. It is remembered in the session
        // both under LAYER<layer> and under the node id.
        if (value != null) {
            Map map = (Map) sessionID.getAttribute("layerMap");
            if (map == null) {
                map = new HashMap();
                sessionID.setAttribute("layerMap", map);
            }
            map.put(new StringBuffer().append("LAYER").append(Integer.toString(layer)).toString(), value);
            if (id != null) {
                map.put(id, value);
                // Rebuilds the LAYER keys of every ancestor from values stored under their ids by
                // earlier expansions. For id "2-3-1", layer is 3: LAYER1 takes map["2"], LAYER2
                // takes map["2-3"], and LAYER3 was set just above. An ancestor never expanded in
                // this session contributes null.
                for (int i = 0; i < layer - 1; i++) {
                    String[] parentIds = (String[]) ArrayUtils.subarray(id.split("-"), 0, i + 1);
                    String father = StableUtils.join(parentIds, "-");
                    map.put(new StringBuffer().append("LAYER").append(Integer.toString(i + 1)).toString(), map.get(father));
                }
            }
            // Lets dictionaries and conditions evaluated below read ancestor values by layer.
            calculator.pushNameSpace(new TreeLayerNameSpace(map));
        }
        String relatedNames = WebUtils.getHTTPRequestParameter(request, "dependence");
        // The dependence namespace is removed in finally, so it does not stay on the calculator
        // when loading throws.
        FieldEditor.DependenceNameSpace depSpace = new FieldEditor.DependenceNameSpace(relatedNames);
        calculator.pushNameSpace(depSpace);
        try {
            return loadAjaxTreeNode(sessionID, id, value, layer, calculator, request);
        } finally {
            calculator.removeNameSpace(depSpace);
        }
    }

    /**
     * The layer mode takes precedence over the recursive dictionary. When neither is configured
     * the result is null.
     */
    private JSONArray loadAjaxTreeNode(SessionIDInfor sessionID, String id, String value, int layer, Calculator calculator, HttpServletRequest request) throws Exception {
        if (getTreeNodeAttr() != null) {//按层编辑
            return loadAjaxTreeNodeByLayerBuild(sessionID, id, layer, calculator, request);
        } else if (getDictionary() != null) {//自动编辑
            return loadAjaxTreeNodeByAutoBuild(id, value, calculator, request);
        }
        return null;
    }

    private JSONArray loadAjaxTreeNodeByLayerBuild(SessionIDInfor sessionID, String id, int layer, Calculator calculator, HttpServletRequest request) throws Exception {
        // Requesting children of a node at the last defined layer yields null. With 3 layers, id
        // "1-2-3" gives layer 3 and so no children.
        if (layer >= getTreeNodeAttr().length) {//超出已定义的层数
            return null;
        }
        TreeNodeAttr nodeAttr = getTreeNodeAttr()[layer];
        List nodeList = new ArrayList();
        // Fills nodeList with the children, numbered under the requested id.
        produceAjaxTreeNode(sessionID, nodeAttr, id, layer, nodeList, calculator, request);
        return JQNode.toJSONArray(nodeList);
    }

    /**
     * The first call builds the model with the current calculator, and later calls reuse it even
     * if parameters changed, unless refreshDataModel ran.
     */
    private RecursionDataModel getDataModel(Calculator calculator) {
        if (cacheDataModel == null) {
            cacheDataModel = createDataModel(calculator);
        }
        return cacheDataModel;
    }
    private RecursionDataModel createDataModel(Calculator calculator) {
        return (RecursionDataModel)getDictionary().getTableData().createDataModel(calculator);
    }

    /**
     * A refresh is needed only when the dependence text parses as a JSON object with at least one
     * key. null, "{}" and unparsable text all keep the cached model.
     */
    private boolean shouldRefreshDataModel(String dependence) {
        if (dependence == null) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(dependence);
            if (obj.length() <= 0) {
                return false;
            }
            return true;
        } catch (JSONException exp) {
            return false;
        }
    }

    private void refreshDataModel(Calculator calculator) {
        cacheDataModel = createDataModel(calculator);
    }

    /**
     * Children come from the recursive model by matching each row's value path against the
     * parent's mark value, rather than from one dictionary per layer.
     */
    private JSONArray loadAjaxTreeNodeByAutoBuild(String id, String value, Calculator calculator, HttpServletRequest request) throws Exception {
        List nodeList = new ArrayList();
        // 计算当前层
        int layer = 0;
        if (id != null) {//根节点id会是null
            layer = id.split("-").length;
        }

        TableDataDictionary dictionary = getDictionary();
        // 根据依赖关系，判断是否要强制刷新数据
        String dependence = WebUtils.getHTTPRequestParameter(request, "dependence");
        if (shouldRefreshDataModel(dependence)) {
            refreshDataModel(calculator);
        }
        RecursionDataModel dataModel = getDataModel(calculator);
        // Holds one path array per row; the row's depth and its ancestor marks come from it.
        Object[][] valuePath = dataModel.getValuePath();

        // Numbers the matching rows from 1 so child ids become id-1, id-2 and so on. This local
        // shadows the paging field.
        int count = 1;
        //获取parent的ID
        Object parentID = getIDByValue(dictionary, value, calculator);

        // 遍历全部行，找出合格的行
        int rowCount = dataModel.getRowCount();
        for(int i = 0; i < rowCount; i++) {
        	Object[] valuePathByRow = valuePath[i];
            // 判断当前节点是否需要加入列表
	        if (needToAddNode(valuePathByRow, layer, parentID)) {
	        	//计算出新节点的ID
	        	String newId = (id == null) ? (count + "") : (id + "-" + count);
	        	// A configured column index of -1 means the column is named instead, so the index
	        	// is looked up by name in the model. The same holds for the key column below.
	        	int valueIndex =  dictionary.getValueColumnIndex();
	        	valueIndex = (valueIndex == -1) ? getDataModelColumnIndex(dataModel, dictionary.getValueColumnName()) : valueIndex;
	        	//获取显示值对应第i行的字段
	        	int keyIndex = dictionary.getKeyColumnIndex();
	        	keyIndex = (keyIndex == -1) ? getDataModelColumnIndex(dataModel, dictionary.getKeyColumnName()) : keyIndex;
	        	String text =  dataModel.getValueAt(i,valueIndex).toString();
	        	String newValue =  dataModel.getValueAt(i, keyIndex).toString();
	        	// Tells the client whether to draw an expander, so the next request is made only
	        	// for nodes that can have children.
	        	boolean hasChildren = dataModel.hasChildren(i);
	        	//将新节点放到nodeList中
	            nodeList.add(new JQNode(newId, text ,newValue, hasChildren));
	            count++;
	        }
        }
        return JQNode.toJSONArray(nodeList);
    }
    
    /**
     * Maps every column name to its position and then looks the requested name up. Duplicate names
     * resolve to the last matching column. A null model or an unknown name gives -1.
     */
    public int getDataModelColumnIndex(DataModel dm, String columnName) throws Exception{
    	if( dm == null )
    		return -1;
    	int columnCount = dm.getColumnCount();
    	Map map = new HashMap();
    	for(int i = 0; i< columnCount; i++){
    		map.put(dm.getColumnName(i), new Integer(i));
    	}
    	Integer index = (Integer)map.get(columnName);
    	// The round trip through a string just yields the same int.
    	return (index == null) ? -1 : Integer.parseInt(Utils.objectToString(index));
    }

    /**
     * 判断当前节点是否需要加入列表
     * @param valuePathByRow 当前节点路径
     * @param layer 当前节点的层级
     * @param parentID 父节点的ID
     * @return 需要加入时为真
     */
    private boolean needToAddNode(Object[] valuePathByRow, int layer, Object parentID) {
    	// The row's path depth, as given by getNotNullLength, must equal layer + 1. Below the
    	// root, its entry at layer - 1 must also equal the parent's mark. For layer 2 and parentID
    	// "B", path [A, B, C] is kept, while [A, B] fails the depth test.
    	return (RecursionDataModel.getNotNullLength(valuePathByRow) == layer + 1 &&(layer == 0 || ComparatorUtils.equals(valuePathByRow[layer - 1], parentID)));
    }

    /**
     * 根据合法的value获取合法的ID
     * @param dicts 数据模型字典
     * @param value 选当前节点父节点为此值的子节点
     * @param calculator 计算器
     * @return 合法的ID
     */
    private Object getIDByValue(TableDataDictionary dicts, String value, Calculator calculator) throws TableDataException{
    	//不知道父节点的value是null
    	if(value == null){
    		// The root request has no parent value, so the parent mark is null and only depth-1
    		// rows qualify.
    		return null;
    	}
        //遍历所有节点，确定父节点ID
    	RecursionDataModel model = getDataModel(calculator);
    	int rowCount = model.getRowCount();
    	// Scans rows in order and returns the mark-field value of the first row whose value column
    	// equals value. When no row matches, null is returned.
    	for (int i = 0; i < rowCount; i++) {
            int dsValueIndex = dicts.getValueColumnIndex();
            try{
                dsValueIndex = (dsValueIndex == -1) ? getDataModelColumnIndex(model, dicts.getValueColumnName()) : dsValueIndex;
            }catch(Exception e){
                FRContext.getLogger().error(e.getMessage());
            }
		    //判断是否找到符合条件的节点
		    if(ComparatorUtils.equals(value, model.getValueAt(i, dsValueIndex))){
		    	//返回该节点的标记字段值
		    	return model.getValueAt(i, model.getMarkField());
		    }
    	}
    	return null;
    }

    /**
     * Only a reload request pushes the session parameters and the dependence values, so a reloaded
     * branch sees current parameters. Both namespaces are removed at the end, whether pushed or
     * null.
     */
    private void produceAjaxTreeNode(SessionIDInfor sessionID, TreeNodeAttr nodeAttr, String id, int layer, List nodeList, Calculator calculator, HttpServletRequest request) throws Exception {
        ParameterMapNameSpace parameterNS = null;
        FieldEditor.DependenceNameSpace depNs = null;
        if("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(request, "reload"))) {
            parameterNS = ParameterMapNameSpace.create(sessionID.getParameterMap4Execute());
            depNs = new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(request, "dependence"));
            calculator.pushNameSpace(parameterNS);
            calculator.pushNameSpace(depNs);
        }
        Dictionary dict = nodeAttr.getDictionary();
        // Reset before iterating, so the dictionary re-reads its entries with the current
        // calculator instead of returning earlier results.
        dict.reset();
        Iterator entryIt = nodeAttr.getDictionary().entrys(calculator);
        Condition cond = nodeAttr.getDictionary().getCondition();

        // Created and stored in the session on first use, so later expansions can find ancestor
        // values.
        Map layerMap = (Map) sessionID.getAttribute("layerMap");
        if (layerMap == null) {
            layerMap = new HashMap();
            sessionID.setAttribute("layerMap", layerMap);
        }
        produceAjaxTreeNodeIntoList(nodeList, entryIt, layerMap, layer, cond, id, calculator);

        calculator.removeNameSpace(parameterNS);
        calculator.removeNameSpace(depNs);
    }

    /**
     * Turns dictionary entries into child nodes. i numbers the entries from 1 for ids. Entries
     * rejected by the condition take no number, while entries dropped as repeats still do.
     */
    private void produceAjaxTreeNodeIntoList(List nodeList, Iterator entryIt, Map layerMap, int layer, Condition cond, String id, Calculator calculator) throws Exception {
        int i = 1;
        int count4Limit = 0;
        Set nodeSet = new HashSet();
        int limit4Index = 0;
        while (entryIt.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) entryIt.next();

            // Stops once limit nodes have been added. limit is 0 on the asynchronous path, so
            // every entry is read.
            if(limit != 0 && limit4Index>=limit){
            	break;
            }

            Object m = mv.getModel();
            // Written before the condition runs, so the layer map holds the current entry's model
            // value while cond.eval executes.
            layerMap.put(new StringBuffer().append("LAYER").append(layer + 1).toString(), m);
            Object v = mv.getView();
            // 不满足条件的结点不占用序号
            if (cond != null && !cond.eval(m, calculator)) {
                continue;
            }
            String newId = null;
            if (layer == 0) {//根节点id会是null
                // A root child gets the bare index, such as "3"; deeper children get parent id
                // plus index, such as "2-3".
                newId = new StringBuffer().append("").append(i).toString();
            } else {
                newId = new StringBuffer().append(id).append("-").append(i).toString();
            }
            // With repeat removal, entries are deduplicated by equality within this level. start
            // skips that many distinct entries before any node is added.
            if(this.isRemoveRepeat()){
                if(!nodeSet.contains(mv)) {
                    nodeSet.add(mv);
                    if(nodeSet.size() > start) {
                    	nodeList.add(new JQNode(newId, FieldEditor.toJSONString(m), FieldEditor.toJSONString(v),
                                treeNodeAttr.length == layer + 1 ? false : true));
                    	limit4Index++;
                    }
                }
            }else{
                // Without repeat removal every passing entry counts toward the start offset.
                count4Limit++;
                if(count4Limit>start){
	                nodeList.add(new JQNode(newId, FieldEditor.toJSONString(m), FieldEditor.toJSONString(v),
	                        treeNodeAttr.length == layer + 1 ? false : true));
	                limit4Index++;
                }
            }
            i++;
        }

    }

    /**
     * Builds the whole tree in one pass with the session parameters and the request's dependence
     * values on the calculator. The two namespaces are removed in reverse order of pushing.
     */
    private JSONArray loadDirectTreeData(SessionIDInfor sessionID, Calculator calculator, HttpServletRequest request) throws Exception {
        ParameterMapNameSpace parameterNS = ParameterMapNameSpace.create(sessionID.getParameterMap4Execute());
        FieldEditor.DependenceNameSpace depNs = new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(request, "dependence"));
        calculator.pushNameSpace(parameterNS);
        calculator.pushNameSpace(depNs);

        // A missing layer map is used only for this call and is not stored in the session.
        Map layerMap = (Map) sessionID.getAttribute("layerMap");
        if (layerMap == null) {
            layerMap = new HashMap();
        }

        // All three paging fields are reset, so nothing is skipped or capped.
        start = 0;
        limit = 0;
        count = 0;
        List treeData = generatedDirectTreeData(layerMap, calculator, "", null);

        calculator.removeNameSpace(depNs);
        calculator.removeNameSpace(parameterNS);
        return JQNode.QNode.createTreeNode(treeData, false);
    }
    /**
     * 获取树的所有结点
     * @param layerMap 层map
     * @param calculator 计算器
     * @param filter 过滤
     * @param defaultV 默认值
     * @return 树的结点数据
     * @throws Exception 异常
     */
    private List generatedDirectTreeData(Map layerMap, Calculator calculator, String filter, Object defaultV) throws Exception {
        // Nodes start under parent id "0" at depth 0. A fresh set is made per call, so repeat
        // removal applies within one traversal only.
        List treeData = new ArrayList();
        if(getTreeNodeAttr() != null) {
            traversalTreeDataByLayerBuild(layerMap, calculator, "0", 0, treeData, new HashSet(), filter, 0, defaultV);
        } else if(getDictionary() != null) {
            traversalTreeDataByAutoBuild(calculator, treeData, filter, defaultV);
        }
        return treeData;
    }
    /**
     * Reads the paging window and filter text from the request. Later traversals emit only nodes
     * after start, up to limit.
     */
    private List generatedFilterTreeData(SessionIDInfor sessionID, Calculator calculator, HttpServletRequest request) throws Exception {
        String startIndex = WebUtils.getHTTPRequestParameter(request, "startIndex");
        String limitIndex = WebUtils.getHTTPRequestParameter(request, "limitIndex");
        String filterString = WebUtils.getHTTPRequestParameter(request, "filter");
        // A missing or non-numeric index throws and is ignored. Both fields then keep earlier
        // values, and if only limitIndex is bad, start is already updated.
        try{
        	start = Integer.valueOf(startIndex);
        	limit = Integer.valueOf(limitIndex);
        }catch(Exception e){
        }
        count = 0;
        Object defaultV = null;
        // A reload resets every layer dictionary and pushes the dependence values, so entries are
        // read again with current parameters.
        if("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(request, "reload"))) {
            resetAllDictionary();
            calculator.pushNameSpace(new FieldEditor.DependenceNameSpace(WebUtils
                    .getHTTPRequestParameter(request, "dependence")));
        }
        Map layerMap = (Map) sessionID.getAttribute("layerMap");
        if (layerMap == null) {
            layerMap = new HashMap();
        }

        return generatedDirectTreeData(layerMap, calculator, filterString, null);
    }

    /**
     * Clears cached entries of each layer dictionary so the next entrys call recomputes them.
     */
    private void resetAllDictionary() {
        if (treeNodeAttr == null) {
            return;
        }
        int len = treeNodeAttr.length;
        for (int i = 0; i < len; i++) {
            treeNodeAttr[i].getDictionary().reset();
        }
    }

    /**
     * Depth-first walk in which each node is followed immediately by its expanded subtree, so
     * treeData is in pre-order. The recursion ends one level past the last dictionary.
     */
    private void traversalTreeDataByLayerBuild(Map layerMap, Calculator calculator, String parentId, int layer, List treeData, Set nodeSet, String filter, int parentRepeatCount,
            Object defaultValue) throws Exception {
        if (layer == treeNodeAttr.length) {
            return;
        }

        // Sibling numbering starts at 1 per parent. Only entries that pass the condition and the
        // filter advance it.
        int index = 1;//当前结点序号
        TreeNodeAttr nodeAttr = treeNodeAttr[layer];//当前层结点字典
        Dictionary dict = nodeAttr.getDictionary();
        dict.reset();
        Iterator entryIt = dict.entrys(calculator);
        Condition cond = dict.getCondition();
        List filterList = new ArrayList();
        // An empty or null filter gives no usable groups; otherwise each group lists per-layer
        // search parts.
        createFilterArrayList(filter, filterList);
        while (entryIt.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) entryIt.next();
        	// Uses the shared count, so the cap holds across every level of the recursion.
        	if(count >= limit && limit != 0) {
            	break;
            }
            Object m = mv.getModel();
            // The same "LAYER" keys as asynchronous loading, which TreeLayerNameSpace reads first.
            layerMap.put("LAYER" + (layer + 1), m);
            // Pushed for each entry so the condition, and the deeper dictionaries reached through
            // recursion, see this entry's model value as the current layer.
            TreeLayerNameSpace tns = new TreeLayerNameSpace(layerMap);
            calculator.pushNameSpace(tns);

            Object v = mv.getView();

            if (cond != null && !cond.eval(m, calculator)) {
                calculator.removeNameSpace(tns);
                continue;
            }

            // isSkip is true when the node is on the last layer or no descendant matches the
            // filter. selfSkip is true when the node's own value and text match no filter group.
            // For filter "bei", node China with child Beijing has selfSkip true but isSkip false,
            // so China is kept.
            boolean   isSkip  = !(layer < treeNodeAttr.length - 1 && !skipNode(filterList, layerMap, calculator, layer + 1));
            boolean   selfSkip = isNotSelf(filterList, Utils.objectToString(v), Utils.objectToString(m), layer);

            // Dropped only when neither the node nor any descendant matches. The namespace is
            // removed before moving on.
            if (selfSkip && isSkip ) {
                calculator.removeNameSpace(tns);
                continue;
            }
            // The builder derives this node's id, whether it expands, and the part of the default
            // value that concerns its children.
            TreeDataBuilder builder = new TreeDataBuilder(count, parentRepeatCount, layer, index, parentId,
                    defaultValue, isMultipleSelection(), getDelimiter(), v, m);
            // Adds the node when it lies past start. Nodes on the last layer are flagged as having
            // no children.
            builder.traversalTreeNode(treeData, isRemoveRepeat(), nodeSet, mv, start,layer >= treeNodeAttr.length - 1);
            // The builder counts on its own copy, so the shared count is updated from it.
            count = builder.count;
            calculator.removeNameSpace(tns);
            // Children are walked only under expanded nodes, with this node's id as parent and its
            // narrowed default value. Once a node matches the filter itself, its children are
            // walked with an empty filter rather than being filtered again.
            if (builder.isExpand) {
                tns = new TreeLayerNameSpace(layerMap);
                calculator.pushNameSpace(tns);
                traversalTreeDataByLayerBuild(layerMap, calculator, builder.id, layer + 1, treeData, nodeSet, selfSkip ? filter : "", builder.repeatCount, builder.newValue);
                calculator.removeNameSpace(tns);
            }
            index++;
        }
    }

    /**
     * True when no filter group matches this value or text at this layer.
     */
    private boolean isNotSelf(List filterList, String text, String value, int layer) {
        for (int i = 0; i < filterList.size(); i++) {
                if (fixFilterValueOrText((String[]) filterList.get(i), value, text, layer)) {
                    return false;
                }
        }
        return true;
    }

    /**
     * Builds a node for every row of a freshly created model, without the cached one, then marks
     * which ones expand. Nodes are returned in row order only when at least one row matched the
     * filter or default value.
     */
    private void traversalTreeDataByAutoBuild(Calculator calculator, List treeData, String filter, Object defaultV) throws Exception {
        TableDataDictionary dict = getDictionary();
        RecursionDataModel dataModel = (RecursionDataModel) dict.getTableData().createDataModel(calculator);
        // nodeMap finds nodes by model id for the parent walk, and indexNodeMap keeps the row
        // order for the final list.
        Map nodeMap = new HashMap(); //用于存放所有结点
        Map indexNodeMap = new HashMap();
        for(int i = 0; i < dataModel.getRowCount(); i++) {
            String key = Integer.toString(i);
            int dsValueIndex = dict.getValueColumnIndex();
            try{
                dsValueIndex = (dsValueIndex == -1) ? getDataModelColumnIndex(dataModel, dict.getValueColumnName()) : dsValueIndex;
            }catch(Exception e){
                FRContext.getLogger().error(e.getMessage());
            }
            int dsKeyIndex = (dict.getKeyColumnIndex() == -1) ? getDataModelColumnIndex(dataModel, dict.getKeyColumnName()) : dict.getKeyColumnIndex();
            JQNode.QNode node = new JQNode.QNode(dataModel.getId(i), dataModel.getParentId(i),
                    dataModel.getValueAt(i, dsValueIndex).toString(), dataModel.getValueAt(i, dsKeyIndex).toString(),
                    treeAttr.isMultipleSelection(), 0, false, dataModel.hasChildren(i));
            nodeMap.put(dataModel.getId(i), node);
            indexNodeMap.put(key, dataModel.getId(i));
        }
        // A one-element array lets the helper report back whether anything matched.
        boolean[] isNeedAdd = new boolean[1];
        isNeedAdd[0] = false;
        setNodeExpandForTraversal(nodeMap, dataModel, dict, filter, defaultV, isNeedAdd);
        if (isNeedAdd[0]) {
            for(int i = 0; i < dataModel.getRowCount(); i++) {
                String key = Integer.toString(i);
                treeData.add(nodeMap.get(indexNodeMap.get(key)));
            }
        }
    }

    /**
     * Expands every row that matches the filter, or, when there is no filter, the default value. A
     * match through a single-part group also expands its ancestors. Any exception ends the loop
     * silently and keeps the expansion done so far.
     */
    private void setNodeExpandForTraversal( Map nodeMap,
                                            RecursionDataModel dataModel,
                                            TableDataDictionary dict,
                                            String            filter,
                                            Object            defaultV,
                                            boolean[]         isNeedAdd){
        List     defaultValList   = new ArrayList();
        List     filterList       = new ArrayList();
        createArrayList(defaultV, defaultValList, filter, filterList);
        try{
            for(int i = 0; i < dataModel.getRowCount(); i++) {
                String id = dataModel.getId(i);
                // Rows without an id cannot be placed in the tree and are skipped.
                if(id == null){
                    continue;
                }

                String tid  = dataModel.getParentId(i);
                int dsValueIndex = dict.getValueColumnIndex();
                try{
                    dsValueIndex = (dsValueIndex == -1) ? getDataModelColumnIndex(dataModel, dict.getValueColumnName()) : dsValueIndex;
                }catch(Exception e){
                    FRContext.getLogger().error(e.getMessage());
                }
                String value = dataModel.getValueAt(i, dsValueIndex).toString();
                int dsKeyIndex = dict.getKeyColumnIndex();
                try{
                    dsKeyIndex = (dsKeyIndex == -1) ? getDataModelColumnIndex(dataModel, dict.getKeyColumnName()) : dsKeyIndex;
                }catch(Exception e){
                    FRContext.getLogger().error(e.getMessage());
                }
                String text = dataModel.getValueAt(i, dsKeyIndex).toString();
                boolean isFitFilter   = false;
                boolean isLeafContain = false;
                // Any case-insensitive substring hit on value or text marks the result as
                // non-empty, even when no per-layer group matches.
                if(indexOfIgnoreCase(value.toString(), filter) || indexOfIgnoreCase(text.toString(), filter)){
                    isNeedAdd[0] = true;
                }
                //获取当前结点的层
                int layer = id.split("-").length - 1;
                // The filter takes precedence over the default value. Depth is the id's segment
                // count minus one, so "3-1-2" is layer 2.
                if(!StringUtils.isEmpty(filter)){
                    for(int j=0; j < filterList.size(); j++){
                        if(fixFilterValueOrText((String[])filterList.get(j), value, text, layer)){
                            isFitFilter = true;
                            // A single-part group can match at any depth, so its ancestors must be
                            // opened for the match to be visible.
                            isLeafContain = (((String[])filterList.get(j)).length == 1);
                            break;
                        }
                    }
                }else if(defaultV != null){
                    for(int j = 0; j < defaultValList.size(); j++){
                        if (fixDefaultValueOrText((String[]) defaultValList.get(j), value, text, layer)) {
                            isFitFilter = true;
                            isLeafContain = (((String[]) defaultValList.get(j)).length == 1);
                            break;
                        }
                    }
                }
                isNeedAdd[0] = (isFitFilter == true) ? true : isNeedAdd[0];
                JQNode.QNode self = (JQNode.QNode) nodeMap.get(id);
                if(self != null) {
	                if(isFitFilter == true){//当前结点符合条件则展开

                        self.setExpand(true);
	                }
                }
                // Walks up through parent ids, expanding each parent, and stops at a missing
                // parent or one already expanded. This keeps repeated matches from re-walking
                // shared ancestors.
                if(isLeafContain == true){//向上展开直到已展开的结点
	                while(isFitFilter == true){
	                    JQNode.QNode pNode = (JQNode.QNode) nodeMap.get(tid);
	                    if (pNode == null || pNode.isExpand()) {
	                        break;
	                    }
	                    pNode.setExpand(true);
	                    tid  = pNode.getParentID();
	                }
                }
            }
        }catch(Exception exp){
        }
    }

    /**
     * An FArray default whose elements are themselves FArrays yields one path per element. Any
     * other non-null default becomes a single path split on ','. For "A,B" the result is [[A, B]],
     * meaning A at depth 0 and B at depth 1.
     */
    private void createArrayList(Object defaultV, List defaultValList, String filter, List filterList){
        if(defaultV instanceof FArray){
            for(int i=0; i < ((FArray)defaultV).length(); i++){
                if(((FArray)defaultV).elementAt(i) instanceof FArray){
                    defaultValList.add(Utils.objectToString(((FArray)defaultV).elementAt(i)).split(","));
                }
            }
        }
        if(defaultV != null && defaultValList.isEmpty()){
            defaultValList.add(Utils.objectToString(defaultV).split(","));
        }
        createFilterArrayList(filter, filterList);
    }

    /**
     * Groups are split on the characters of sregx, which include ';', and each group into
     * per-layer parts on those of vregx, which include ','. For "a,b;c" the result is [[a, b],
     * [c]].
     */
    private void createFilterArrayList(String filter, List filterList){
        if(filter != null){
            //find text which filtered
            String sregx = "[;\uff1b]";
            String vregx = "[,\uff0c]";
            String[] filterStrings = filter.split(sregx);
            for(int i = 0; i < filterStrings.length; i++){
                filterList.add(filterStrings[i].split(vregx));
            }
        }
    }

    /**
     * A one-part path matches at any depth, while a longer path matches only its part for this
     * depth. Both use exact equality against value or text. For [A, B] at layer 1, only value or
     * text "B" matches, and layer 2 matches nothing.
     */
    private boolean fixDefaultValueOrText(String[] defaultVals, String value, String text, int layer){
        if(defaultVals.length == 1){
            return ComparatorUtils.equals(value, defaultVals[0]) || ComparatorUtils.equals(text, defaultVals[0]);
        }else if(defaultVals.length > 1 && layer < defaultVals.length){
            return  ComparatorUtils.equals(value, defaultVals[layer]) || ComparatorUtils.equals(text, defaultVals[layer]);
        }
        return false;
    }

    /**
     * Same selection of parts as fixDefaultValueOrText, but with case-insensitive substring
     * matching, so "bei" matches "Beijing".
     */
    private boolean fixFilterValueOrText(String[] filterVals, String value, String text, int layer){
        if(filterVals.length == 1){
            return indexOfIgnoreCase(value, filterVals[0]) || indexOfIgnoreCase(text, filterVals[0]);
        }else if(filterVals.length > 1 && layer < filterVals.length){
            return  indexOfIgnoreCase(value, filterVals[layer]) || indexOfIgnoreCase(text, filterVals[layer]);
        }
        return false;
    }

    /**
     * 判断该结点是否要被筛选
     * @param filterList 过滤
     * @param layerMap 层
     * @param calculator 计算器
     * @param layer 序号
     * @return 是返回true，否则false
     */
    private boolean skipNode(List filterList, Map layerMap, Calculator calculator, int layer){
        TreeNodeAttr nodeAttr = treeNodeAttr[layer];//当前层结点字典
        Dictionary dict = nodeAttr.getDictionary();
        dict.reset();
        Iterator entryIt = dict.entrys(calculator);
        Condition cond = dict.getCondition();
        while (entryIt.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) entryIt.next();
            Object m = mv.getModel();
            // Updates the shared layer map, so after this check it holds values of the last entry
            // examined at each deeper level.
            layerMap.put("LAYER" + (layer + 1), m);
            TreeLayerNameSpace tns = new TreeLayerNameSpace(layerMap);
            calculator.pushNameSpace(tns);

            Object v = mv.getView();

            // finally removes the namespace both when the condition rejects the entry and when it
            // passes.
            try{
            	if (cond != null && !cond.eval(m, calculator)) {
                    continue;
                }
            } finally{
                calculator.removeNameSpace(tns);
            }

            if(!isNotSelf(filterList, Utils.objectToString(v), Utils.objectToString(m), layer)){
                return false;
            }

            tns = new TreeLayerNameSpace(layerMap);
            calculator.pushNameSpace(tns);
            if (layer < treeNodeAttr.length - 1 && !skipNode(filterList, layerMap, calculator, layer + 1)) {
                return false;
            }
            calculator.removeNameSpace(tns);
        }
        return true;
    }

    /**
     * Upper-cases both sides and tests containment, so an empty dest always matches.
     */
    private boolean indexOfIgnoreCase(String src, String dest){
        src = src.toUpperCase();
        dest = dest.toUpperCase();
        return src.indexOf(dest) > -1;
    }

    /**
     * The three edit events are all reported through the click event of this widget.
     */
    protected Map getConvertMap(){
        Map map = new HashMap();
        map.put("beforeedit", "click" );
        map.put("afteredit", "click");
        map.put("stopedit", "click");

        return map;
    }

    /**
     * Reads the object from the XML file.
     *
     * @param xmlBuffer The xml buffer as the reader.
     */
    public void readXML(XMLableReader xmlBuffer) {
    	// Runs once per child element, and each branch handles one tag. Every TreeNodeAttr element
    	// appends a layer and rebuilds the array, so layers keep document order.
    	super.readXML(xmlBuffer);
        if (xmlBuffer.isChildNode()) {
            String tagName = xmlBuffer.getTagName();
            if (tagName.equals("TreeAttr")) {
                TreeAttr ta = new TreeAttr();
                ta.readXML(xmlBuffer);
                setTreeAttr(ta);
            } else if (tagName.equals("TreeNodeAttr")) {
                TreeNodeAttr tna = new TreeNodeAttr();
                xmlBuffer.readXMLObject(tna);
                treeNodeList.add(tna);
                setTreeNodeAttr((TreeNodeAttr[]) treeNodeList.toArray(new TreeNodeAttr[treeNodeList.size()]));
                this.nodeOrDict = getTreeNodeAttr();
            } else if (tagName.equals("isAutoBuild")) {
                // A missing attribute reads as false.
                setAutoBuild(xmlBuffer.getAttrAsBoolean("autoBuild", false));
            } else if (tagName.equals("Dictionary") || tagName.equals("MVList")) {
            	// Both tag names load the same table-data dictionary, which also becomes
            	// nodeOrDict.
            	dictionary = (TableDataDictionary)DataXMLUtils.readXMLDictionary(xmlBuffer);
            	nodeOrDict = dictionary;
            } else if ("widgetValue".equals(tagName)) {
                this.widgetValue = new WidgetValue();
                xmlBuffer.readXMLObject(widgetValue);
            } else if ("text".equals(tagName)) {
                String text = xmlBuffer.getElementValue();
                widgetValue = new WidgetValue(text);
            } else if ("databinding".equals(tagName)) {
                String dataBinding = xmlBuffer.getElementValue();
                widgetValue = new WidgetValue(DataBinding.String2DataBinding(dataBinding));
            }
        }
    }

    /**
     * Writes the object to a XML file.
     *
     * @param xmlPrinter The xml buffer as the writer.
     */
    public void writeXML(XMLPrintWriter xmlPrinter) {
    	// Layers are each wrapped in a TreeNodeAttr tag to match readXML. isAutoBuild is written
    	// on every call, even when false.
    	super.writeXML(xmlPrinter);

        if (treeAttr != null) {
            treeAttr.writeXML(xmlPrinter);
        }
        if (treeNodeAttr != null) {
            int len = treeNodeAttr.length;
            for (int i = 0; i < len; i++) {
                xmlPrinter.startTAG("TreeNodeAttr");
                treeNodeAttr[i].writeXML(xmlPrinter);
                xmlPrinter.end();
            }
        }
        xmlPrinter.startTAG("isAutoBuild")
        		  .attr("autoBuild", isAutoBuild)
				  .end();
		if (dictionary != null) {
			GeneralXMLTools.writeXMLable(xmlPrinter, dictionary, "Dictionary");
		}
    	// Creates an empty WidgetValue when none exists, so the element is written on every call
    	// and a later read restores a non-null value.
    	if(widgetValue == null){
    		widgetValue = new WidgetValue();
    	}
    	widgetValue.writeXML(xmlPrinter);
    }

    /**
     * Judge the Object obj and this XMLable is equal or not.
     *
     * @param obj The comparative object
     * @return Whether the two object equals
     */
    public boolean equals(Object obj) {
        // Compares the flags, the layer dictionaries and the dependence map by reference. The
        // table-data dictionary, widgetValue and isAutoBuild are not compared.
        return obj instanceof TreeEditor &&
        	super.equals(obj) &&
                ComparatorUtils.equals(treeAttr, ((TreeEditor) obj).treeAttr) &&
                ComparatorUtils.equals(treeNodeAttr, ((TreeEditor) obj).treeNodeAttr) &&
                depandenceMap == ((TreeEditor)obj).depandenceMap;
    }

    public Object clone()
            throws CloneNotSupportedException {
        // treeAttr is cloned, but the layer array is only copied: both editors share the same
        // TreeNodeAttr objects. Other fields stay as super.clone returns them.
        TreeEditor tree = (TreeEditor) super.clone();
        if (treeAttr != null) {
            tree.treeAttr = (TreeAttr) treeAttr.clone();
        }
        if (treeNodeAttr != null) {
            List list = new ArrayList();
            int len = (treeNodeAttr).length;
            for (int i = 0; i < len; i++) {
                list.add(treeNodeAttr[i]);
            }
            tree.treeNodeAttr = (TreeNodeAttr[]) list.toArray(new TreeNodeAttr[list.size()]);
        }

        tree.isAutoBuild = this.isAutoBuild;

        return tree;
    }
    
    public boolean isAutoBuild() {
		return isAutoBuild;
	}

	public void setAutoBuild(boolean isAutoBuild) {
		this.isAutoBuild = isAutoBuild;
	}

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }
    
    public TableDataDictionary getDictionary() {
		return dictionary;
	}

	public void setDictionary(TableDataDictionary dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * Prefers the layer array, then the table-data dictionary, and falls back to the stored object
	 * only when both are null.
	 */
	public Object getNodeOrDict() {
    	if (getTreeNodeAttr() != null) {
    		return getTreeNodeAttr();
    	} else if (getDictionary() != null) {
    		return getDictionary();
    	}
    	
    	return nodeOrDict;
    }

    /**
     * Setting one mode clears the other, so the data paths see a single source. Objects of any
     * other type are stored without clearing either.
     */
    public void setNodeOrDict(Object obj) {
    	if (obj instanceof TreeNodeAttr[]) {
    		treeNodeAttr = (TreeNodeAttr[])obj;
    		dictionary = null;
    	} else if (obj instanceof TableDataDictionary) {
    		dictionary = (TableDataDictionary)obj;
    		treeNodeAttr = null;
    	}
    	
    	this.nodeOrDict = obj;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    @Override
    public int[] getValueType() {
        return new int[]{1, 2, 3};
    }

    /**
     * 树节点，记录每个节点的状态
     */
    private static class TreeDataBuilder{

        /**
         * Starts as the caller's shared count, is incremented for every node added, and is copied
         * back by the caller afterwards.
         */
        private int count;
        /**
         * Starts from the value handed down by the parent level and is raised once per node when
         * repeats are kept. When it exceeds the start offset, the node is emitted.
         */
        private int repeatCount;
        private boolean isMultipleSelction;
        private Object text;
        private Object value;
        private String parentId;

        /**
         * id, isExpand and newValue are outputs, computed in the constructor and read by the layer
         * traversal.
         */
        private String id;
        private boolean isExpand;
        private Object newValue;

        /**
         * The outputs are derived immediately from the default value, so the builder is ready for
         * traversalTreeNode once constructed.
         */
        public TreeDataBuilder(int count, int repeatCount, int layer, int index, String parentId, Object defaultValue, boolean isMultipleSelction, String delimiter, Object text, Object value){
            this.repeatCount = repeatCount;
            this.count = count;
            this.isMultipleSelction = isMultipleSelction;
            this.text = text;
            this.value = value;
            this.parentId = parentId;
            buildTreeDataByDefalultValue(defaultValue, layer, index, delimiter);
        }

        /**
         * 根据默认值建立树数据
         * @param ob 默认值
         */
        private void buildTreeDataByDefalultValue(Object ob, int layer, int index, String delimiter){
            // A root node's id is its index, and deeper ids append "-index" to the parent, so
            // parent "2" and index 3 give "2-3".
            if (layer == 0) {//根节点id会是null
                id = Utils.objectToString(new Integer(index));
            } else {
                id = new StringBuffer().append(this.parentId).append("-").append(index).toString();
            }
            // Without a default value every node expands and its children get no default.
            isExpand = true;
            newValue = null;
            if (ob == null) {
                return;
            }


            // The default becomes an array of values. A plain string is split on the delimiter:
            // with single selection "A,B" becomes path [A, B], and with multiple selection
            // "A,B;C,D" becomes paths ["A,B", "C,D"].
            Object[] vs = null;
            if (ob instanceof Object[]) {
                vs = (Object[]) ob;
            } else if (ob instanceof FArray) {
                vs = ((FArray) ob).asObjects();
            } else {
                vs = ob.toString().split(delimiter);
            }

            setNodeExpandForBuild(vs, layer);
        }

        /**
         * Multi-selection keeps only the paths whose element at this depth equals the node's value
         * or text, and expands when any path matches or is too short to reach this depth. Single
         * selection passes the whole path down and expands only on a match. For paths "A,B" and
         * "C,D" at depth 0, node A keeps ["A,B"] and expands.
         */
        private void setNodeExpandForBuild(Object[] vs, int layer){
            if (isMultipleSelction) {
                List list = new ArrayList();
                isExpand = false;
                for (int i = 0; i < vs.length; i++) {
                    if (vs[i] instanceof JSONArray) {
                        JSONArray temp = (JSONArray) vs[i];
                        if (temp.length() <= layer) {
                            isExpand = true;
                        } else {
                            try {
                                if (ComparatorUtils.equals(temp.get(layer), value)
                                        || ComparatorUtils.equals(temp.get(layer), text)) {
                                    list.add(temp);
                                    isExpand = true;
                                }
                            } catch (JSONException e) {
                                FRContext.getLogger().error(e.getMessage(), e);
                            }
                        }
                    } else {
                        String[] temp = vs[i].toString().split(",");
                        if (temp.length <= layer) {
                            isExpand = true;
                        } else {
                            if (ComparatorUtils.equals(temp[layer], value)
                                    || ComparatorUtils.equals(temp[layer], text)) {
                                list.add(StringUtils.join(",", temp));
                                isExpand = true;
                            }
                        }
                    }
                }

                // null tells the children there is no default, so they all expand.
                newValue = list.isEmpty() ? null : list.toArray();
            } else {
                newValue = vs;
                isExpand = needToSetExpand(vs, layer);
            }

        }

        /**
         * True only when the path reaches this depth and its element equals the node's value or
         * text.
         */
        private boolean needToSetExpand(Object[] vs, int index){
            return vs.length > index
                    && (ComparatorUtils.equals(vs[index], value) || ComparatorUtils.equals(vs[index], text));
         }

        /**
         * With repeat removal (flag), a node counts as a repeat when the same entry already
         * appeared under the same parent id. A repeat is neither added nor expanded. Otherwise the
         * node is emitted once repeatCount passes beginIndex.
         */
        private void traversalTreeNode(List treeData, boolean flag, Set nodeSet, Dictionary.MV mv, int beginIndex, boolean isLeaf) throws Exception{
            if (flag) {
                if (!nodeSet.contains(new JQNode.Node(parentId, mv))) {
                    nodeSet.add(new JQNode.Node(parentId, mv));
                    if(nodeSet.size() > beginIndex) {
                    	treeData.add(new JQNode.QNode(id, parentId,
                            FieldEditor.toJSONString(value), FieldEditor.toJSONString(text),
                            isMultipleSelction, 0, isExpand, !isLeaf));
                    	count++;
                    }
                } else {
                    // Clearing expansion stops the caller from walking the repeated node's subtree
                    // a second time.
                    isExpand = false;
                }
            } else {
            	repeatCount++;
            	if(repeatCount > beginIndex) {
            		treeData.add(new JQNode.QNode(id, parentId,
                        FieldEditor.toJSONString(value), FieldEditor.toJSONString(text),
                        isMultipleSelction, 0, isExpand,!isLeaf));
            		count++;
            	}
            }
        }
    }
}
