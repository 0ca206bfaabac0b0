/*
 * Lists files under a path for the remote designer: the user's authority names build an Allow
 * filter, templates the user may not design are dropped from the listing, each kept node gets its
 * lock state and the requesting user ID under the shared lock, and the nodes are written as XML.
 */
package com.fr.web.core.action;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.dav.DavXMLUtils;
import com.fr.file.filetree.FileNode;
import com.fr.privilege.allocation.Allow;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListFileAction implements ActionHandler {
	/**
	 * 列出文件
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @param actionContext ActionContext
	 * @param lock Object
	 * @throws java.lang.Exception ERROR
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext, Object lock)
			throws Exception {
		String filePath = WebUtils.getHTTPRequestParameter(req, "file_path");
		String currentUID = WebUtils.getHTTPRequestParameter(req, "current_uid");
		String isWebReport = WebUtils.getHTTPRequestParameter(req, "isWebReport");

		// Missing file_path or current_uid ends the request with an empty response.
		if(filePath == null || currentUID == null) {
			return;
		}
		
		Env env = FRContext.getCurrentEnv();
		
		FileNode[] fileNodes;
		// The returned user is not used; the lines below read the authorities through
		// getCurrentUser.
		actionContext.getUser(currentUID);
        int length = actionContext.getCurrentUser().getAuthorities().length;
        String[] allval = new String[length];
        for (int i = 0; i < length; i++) {
            allval[i] = actionContext.getCurrentUser().getAuthorities()[i].getName();
        }
        Allow per = new Allow(allval);

        // Boolean parsing yields true only for "true" in any case; null or any other text falls
        // back to the plain file listing.
        if(new Boolean(isWebReport)){
        	fileNodes = env.listReportPathFile(filePath);
        }else{
            fileNodes = env.listFile(filePath);
        }
        ArrayList<FileNode> list = new ArrayList<FileNode>();
        collectVisibleNodes(fileNodes, per, list);
        fileNodes = new FileNode[list.size()];
        for (int i = 0; i < list.size(); i++) {
            fileNodes[i] = (FileNode) list.get(i);
        }
		//加个锁保护下行
		synchronized (lock) {
			for (int i = 0; i < fileNodes.length; i++) {
				fileNodes[i].setLock(actionContext.getLock(fileNodes[i].getEnvPath()));
				fileNodes[i].setUserID(currentUID);
			}
		}

		OutputStream os = res.getOutputStream();
		
		DavXMLUtils.writeXMLFileNodes(fileNodes, os);
		os.flush();
		
		os.close();
	}

    // 按设计权限筛选文件节点，非模板文件总是保留
    private void collectVisibleNodes(FileNode[] nodes, Allow per, ArrayList<FileNode> list) throws Exception {
        for (int i = 0; i < nodes.length; i++) {
            String envPath = nodes[i].getEnvPath();
            // The name keeps the leading slash, so "reportlets/a/b.cpt" becomes "/a/b.cpt"; a path
            // with no slash makes substring(-1) throw, so every env path must contain one.
            String fileName = envPath.substring(envPath.indexOf("/"));
            if (nodes[i].isDirectory()) {                                    // 如果是文件夹
                if (per.allowFileFolderDesign(fileName) != 0) { // 不在文件夹过虑范围之内
                    list.add(nodes[i]);
                }
            } else {
                if (per.allowDesign(fileName) != 0) {        // 如果没有在设计权限过滤范围之内
                    list.add(nodes[i]);
                } else if (!isDesignFile(fileName)) {                                   // 如果不是模板文件
                    list.add(nodes[i]);
                }
            }
        }
    }

    private boolean isDesignFile(String path) {
        return path.endsWith(".cpt") || path.endsWith(".frm");
    }
	/**
	 * 命令
	 * @return 命令
	 */
	public String getCMD() {
		return "design_list_file";
	}

}
