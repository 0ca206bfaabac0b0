/*
 * Serializes tree nodes into JSON arrays for a client-side tree widget. JQNode.toJSONArray writes
 * a flat list of nodes. QNode holds a flat list with parent ids, and QNode.createTreeNode passes
 * that list to a fresh Recursion, which starts from the parentless nodes and nests each node's
 * children under ChildNodes. Both builders write object keys unquoted, put a comma after every
 * object, strip the comma before each closing bracket and parse the text with org.json. Node is a
 * separate value pair of a layer name and a Dictionary.MV, compared on both parts.
 */
package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Node for JQuery tree.
 * 
 */
public class JQNode {

	private String id;
	private String text;
	private String value;
	private boolean isExpand;
	private boolean hasChildren;
	private boolean showCheck;
	private boolean complete;
	private int checkState;
	private boolean unSelectable;

    public static final String ID_SPLIT = "-";

	/**
	 * Shows a check box by default; the other defaults come from the five-argument constructor.
	 */
	public JQNode(String id,String value,String text,boolean hasChildren){
        this(id,value,text,hasChildren,true);
    }
	

	/**
	 * Starts collapsed and not complete, with check state 0, and selectable.
	 */
	public JQNode(String id,String value,String text,boolean hasChildren,boolean showCheck){
		this(id,value,text,hasChildren,showCheck,false,false,0,false);
	}
	
	public JQNode(String id, String value, String text,boolean hasChildren,
			boolean showCheck,boolean isExpand, boolean complete, int checkState,
			boolean unSelectable) {
		this.id = id;
		this.text = text;
		this.value = value;
		this.isExpand = isExpand;
		this.hasChildren = hasChildren;
		this.showCheck = showCheck;
		this.complete = complete;
		this.checkState = checkState;
		this.unSelectable = unSelectable;
	}


	/**
	 * 设置是否可选
	 * 
	 * @param b
	 */
	public void setUnSelectable(boolean b) {
		unSelectable = b;
	}


	/**
	 * Equality rests on id alone, matching hashCode, so nodes with the same id but different text
	 * or value are equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof JQNode))
			return false;
		JQNode node = (JQNode) obj;

		return ComparatorUtils.equals(this.id, node.id);
	}

	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * generate JSON Array programmatically
     * @param nodes nodes
	 * @return Array
	 */
	public static JSONArray toJSONArray(List nodes) {
		// Builds the text by hand and parses it; id, text and value are quoted and escaped.
		StringBuffer buf = new StringBuffer();
		buf.append('[');

		JQNode node = null;
		// Every object is followed by a comma, the last one included.
		for (Iterator nodeTor = nodes.iterator(); nodeTor.hasNext();) {
			node = (JQNode) nodeTor.next();
			buf.append("{id:").append(JSONObject.quote(String.valueOf(node.id)));
			buf.append(",text:").append(JSONObject.quote(String.valueOf(node.text)));
			buf.append(",value:").append(JSONObject.quote(String.valueOf(node.value)));
			buf.append(",showcheck:").append(node.showCheck);
			buf.append(",complete:").append(node.complete);
			buf.append(",isexpand:").append(node.isExpand);
			buf.append(",checkstate:").append(node.checkState);
			buf.append(",unselectable:").append(node.unSelectable);
			buf.append(",hasChildren:").append(node.hasChildren);
            buf.append("},");
		}

		if (buf.length() > 2) {
			buf.substring(0, buf.length() - 3);
		}
		buf.append(']');
		try {
			// Replacing ",]" drops the trailing comma: two nodes give [{...},{...},] and parse as
			// [{...},{...}], and an empty list gives [] and an empty array. Text that fails to
			// parse yields an empty array instead of an exception.
			return new JSONArray(buf.toString().replaceAll(",]", "]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}


    /**
     * json tree recursion node.
     */
    public static class QNode {
		protected String id;
		protected String parentId;
        protected String text;
		protected String value;
		protected boolean showCheck;
		protected int checkState;
		protected boolean isExpand;
		protected boolean hasChildren;
		protected boolean unSelectable;
	

		/**
		 * Uses "root" as both value and text.
		 */
		public QNode(String id, String pId) {
			this(id,pId,"root","root");
		}
	    /**
	     * Defaults to no check box, check state 1, expanded and with children, so this node's
	     * children are written even when clipping.
	     */
	    public QNode(String id, String pId,String value, String text){
	        this(id,pId,value,text,false,1,true,true);   
	    }
	
		public QNode(String id, String pId,String value,String text, boolean showCheck, int checkState,boolean isExpand, boolean hasChildren) {
			this.id = id;
			this.parentId = pId;
			this.text = text;
			this.value = value;
			this.showCheck = showCheck;
			this.checkState = checkState;
			this.isExpand = isExpand;
			this.hasChildren = hasChildren;
 		}
	
		public boolean isExpand() {
			return isExpand;
		}
	
		public void setExpand(boolean isExpand) {
			this.isExpand = isExpand;
		}
		
		public void setCheckState(int checkState) {
			this.checkState = checkState;
		}
	
		/**
		 * 设置是否可选
		 * 
		 * @param b
		 */
		public void setUnSelectable(boolean b) {
			unSelectable = b;
		}
	
		public String getParentID() {
			return parentId;
		}
	
		public static JSONArray createTreeNode(List pid) throws Exception {
			return createTreeNode(pid,true);        	
	    }
	
	
		/**
		 * A new Recursion is needed on each call because its buffer collects output and is never
		 * cleared. isCliper true leaves out the children of collapsed nodes.
		 */
		public static JSONArray createTreeNode(List pid,boolean isCliper) throws Exception {      	
				String nodes = new Recursion().generateJSONString(pid, isCliper);        
				return new JSONArray(nodes);
		}

    }

    /**
     * json tree recursion.
     */
    private static class Recursion {
        /**
         * Collects the whole output across recursive calls; modify reads it once at the end.
         */
        protected StringBuffer sb = new StringBuffer();


        /**
         * generate JSON string programmatically
         *
         * @param qList item list
         * @return JSON string with Array syntax
         * @throws Exception recursion exception.
         */
        public String generateJSONString(List qList) throws Exception {
            return  generateJSONString(qList,true);
        }

        /**
         * generate JSON string programmatically
         *
         * @param qList item list
         * @return JSON string with Array syntax
         * @throws Exception recursion exception.
         */
        public String generateJSONString(List qList,boolean isCliper) throws Exception {
            // Starts only from nodes without a parent. A node whose parentId names an id absent
            // from the list is never reached and is left out.
            int n = qList.size();
            for (int j = 0; j < n; j++) {
                QNode tempNode = (QNode) qList.get(j);
                if (!hasParent(qList, tempNode)) {
                    recursionFn(qList, tempNode,isCliper);
                }
            }
            return  modify(sb.toString());
        }

        public void recursionFn(List qList, QNode node) throws Exception {
            recursionFn(qList,node,true);
        }


        /**
         * Children are found by scanning the whole list, so each node that is written costs a pass
         * over qList. complete is written as true in both branches.
         */
        public void recursionFn(List qList, QNode node,boolean isCliper) throws Exception {
            if (hasChild(qList, node,isCliper)) {
                //children flag switch on.
                sb.append("{id:").append(node.id);
                sb.append(",text:").append(JSONObject.quote(String.valueOf(node.text)));
                sb.append(",value:").append(JSONObject.quote(String.valueOf(node.value)));
                sb.append(",showcheck:").append(node.showCheck);
                sb.append(",complete:").append(true);
                sb.append(",isexpand:").append(node.isExpand);
                sb.append(",checkstate:").append(node.checkState);
                sb.append(",unselectable:").append(node.unSelectable);
                sb.append(",hasChildren:").append(node.hasChildren);
                // Each child object ends with a comma, which modify removes along with the comma
                // before the outer closing bracket.
                sb.append(",ChildNodes:[");

                List list = getChildList(qList, node);
                for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                    QNode n = (QNode) iterator.next();
                    recursionFn(qList, n,isCliper);
                }
                sb.append("]},");
            } else {
                //children flag switch off.
                sb.append("{id:").append(node.id);
                sb.append(",text:").append(JSONObject.quote(String.valueOf(node.text)));
                sb.append(",value:").append(JSONObject.quote(String.valueOf(node.value)));
                sb.append(",showcheck:").append(node.showCheck);
                sb.append(",complete:").append(true);
                sb.append(",isexpand:").append(node.isExpand);
                sb.append(",checkstate:").append(node.checkState);
                sb.append(",unselectable:").append(node.unSelectable);
                sb.append(",hasChildren:").append(node.hasChildren);
                sb.append("},");
            }
        }



        public boolean hasChild(List list, QNode t) {
            return t.hasChildren && t.isExpand;
        }

        /**
		 *
		 * @param list
		 * @param t
		 * @param isCliper isCliper For clipping Expression
		 * @return
		 */
		public boolean hasChild(List list, QNode t,boolean isCliper) {
			// Without clipping, any node flagged hasChildren shows its children; with clipping it
			// must also be expanded. Example: hasChildren true and isExpand false give true only
			// when isCliper is false.
			return t.hasChildren && (t.isExpand || !isCliper);
		}
	
	    /**
	     * Ignores the list: a node counts as having a parent whenever parentId is non-empty and
	     * not "0".
	     */
	    public boolean hasParent(List list, QNode parent) {
	        return StringUtils.isNotEmpty(parent.parentId) && !ComparatorUtils.equals("0", parent.parentId);
	    }
	
	    /**
	     * Collects the nodes whose parentId equals this node's id, in list order.
	     */
	    public List getChildList(List list, QNode node) {
	        List nodeList = new ArrayList();
	        Iterator it = list.iterator();
	        while (it.hasNext()) {
	            QNode n = (QNode) it.next();
	            if (ComparatorUtils.equals(n.parentId, node.id)) {
	                nodeList.add(n);
	            }
	        }
	        return nodeList;
	    }

        /**
         * Example: {id:1,...,ChildNodes:[{id:2,...},]}, becomes
         * [{id:1,...,ChildNodes:[{id:2,...}]}] once both ",]" are replaced.
         */
        public String modify(String str) {
            return new StringBuffer().append("[").append(str).append("]").toString().replaceAll(",]", "]");
        }
    }

    public static class Node {
        private String layer; //层次(属性，主表字段)
        private Dictionary.MV mv; //值对(果实)
        public Node(String layer, Dictionary.MV mv) {
            this.layer = layer;
            this.mv = mv;
        }

        /**
         * Combines the layer and mv hashes; both must be non-null here, since their hashCode
         * methods are called directly.
         */
        public int hashCode(){
            int hashCode = 17;
            hashCode = 37 * hashCode + layer.hashCode();
            hashCode = 37 * hashCode + mv.hashCode();
            return hashCode;
        }

        public boolean equals(Object o) {
            return o instanceof Node && ComparatorUtils.equals(((Node) o).layer, this.layer) && ComparatorUtils.equals(((Node) o).mv, this.mv);
        }
    }
}
