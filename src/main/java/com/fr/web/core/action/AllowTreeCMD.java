/*
 * Builds a permission tree for the report folder. buildAllowTree starts a depth-first walk at
 * "reportlets", and fillAllowTree lists each folder through the current environment. Each kept
 * entry becomes a TTNode carrying view, design, write and form states from the given Allow. Nodes
 * go into one shared list, parents before their children, which TTNode.toJSONArray turns into
 * JSON.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import org.json.JSONArray;
import com.fr.privilege.allocation.Allow;
import com.fr.privilege.allocation.TTNode;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据报表块当前的权限值构造权限树
 */
public abstract class AllowTreeCMD extends ActionNoSessionCMD {
	public abstract String getCMD();
	
	public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;
	
	/**
	 * all为true的话表示既要allow又要diaallow的节点都加进来
	 */
	protected static JSONArray buildAllowTree(Allow allow, boolean all) throws Exception {
		// Collects nodes from every level of the walk; fillAllowTree appends to it in place rather
		// than returning them.
		List list = new ArrayList();
		
		fillAllowTree("reportlets", allow, StringUtils.EMPTY, list, all);
		
		return TTNode.toJSONArray(list);
	}
	
	protected static JSONArray fillAllowTree(String path, Allow allow, String id, List list, boolean all) throws Exception {
		JSONArray ja = new JSONArray();
		FileNode[] rp;
		
		try {
			rp = FRContext.getCurrentEnv().listFile(path);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			rp = null;
		}
		// A listing error is logged and treated like an empty folder, so that subtree is left out.
		if(rp == null || rp.length == 0){
			return ja;
		}
		
		int count = 1;
		for(int i = 0; i < rp.length; i++){
			FileNode fileNode = rp[i];
			if (ComparatorUtils.equals(fileNode.getName(),".svn")) {
				continue;
			}
			// Folders are always kept; files are kept when their extension is .cpt or .frm, or
			// when their name has no dot.
			if (!fileNode.isDirectory()) {
				int ix = fileNode.getName().lastIndexOf(".");
				if (ix >= 0) {
					if (!(ComparatorUtils.equals(fileNode.getName().substring(ix), ".cpt"))
							&& !(ComparatorUtils.equals(fileNode.getName().substring(ix), ".frm"))) {
						continue;
					}
				}
			}
			// Strips the "reportlets/" prefix, so "reportlets/sales/q1.cpt" gives "sales/q1.cpt"
			// and the path "/sales/q1.cpt".
			String fileName = fileNode.getEnvPath().substring("reportlets".length() + 1);
			TTNode node = new TTNode();
			node.setPath(StringUtils.perfectStart(fileName, "/"));
			node.setText(fileNode.getName());
			
			node.setViewState(fileNode.isDirectory() ? allow.allowFileFolderView(node.getPath()) : allow.allowView(fileName));
			node.setDesignState(fileNode.isDirectory() ? allow.allowFileFolderDesign(node.getPath()) : allow.allowDesign(fileName));
			node.setWriteState(fileNode.isDirectory() ? allow.allowFileFolderWrite(node.getPath()) : allow.allowWrite(fileName));
			
			node.setFormState(allow.allowForm(fileName));
			
			// Ids number entries per folder from 1 and prefix the parent's id, so the second entry
			// inside top-level entry 1 gets "1-2". Numbering counts entries even when they are not
			// added to the list below.
			String rpid = StringUtils.isEmpty(id) ? String.valueOf(count) : (id + "-" + count);
			count ++;
			node.setId(rpid);
			if(all){
				list.add(node);
			}else{
				if(node.getViewState() != 0
						|| node.getWriteState() != 0
						|| node.getDesignState() != 0
						|| node.getFormState() != 0)
				{
					list.add(node);
				}
			}

			if(fileNode.isDirectory()){
				// The trailing slash is added only after the permission queries, and children are
				// walked even when this folder itself was not added.
				node.setPath(StringUtils.perfectEnd(StringUtils.perfectStart(fileName, "/"), "/"));
				node.setHasChildren(true);
				fillAllowTree(fileNode.getEnvPath(), allow, rpid, list, all);
			}
		}

		return ja;
	}
}
