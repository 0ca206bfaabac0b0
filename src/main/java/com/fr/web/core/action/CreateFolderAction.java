/*
 * Creates a folder in the current environment for remote design and replies with the plain text
 * "true" or "false". A non-null path is passed to createFolder only if it never climbs above its
 * starting point.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计 创建文件夹
 *
 */
public class CreateFolderAction implements ActionHandler {
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
		String folder = WebUtils.getHTTPRequestParameter(req, "folder_path");

		// A null folder bypasses the depth check and is handed straight to createFolder.
		boolean result = folder == null || staysWithinEnv(folder)
				? FRContext.getCurrentEnv().createFolder(folder)
				: false;
		PrintWriter wr = WebUtils.createPrintWriter(res, "UTF-8");
		wr.print(result);

		wr.flush();
		wr.close();
	}

	@Override
	public String getCMD() {
		return "design_create_folder";
	}

	/**
	 * Walks the segments split on '/' or '\', skipping empty and "." parts. It counts names up and
	 * ".." down, failing as soon as depth goes negative. For example, "a/../.." gives 1, 0, -1 and
	 * returns false, while "a/./b/.." ends at 1 and returns true.
	 */
	private static boolean staysWithinEnv(String folder) {
		int depth = 0;
		for (String part : folder.split("[/\\\\]")) {
			if (part.length() == 0 || part.equals(".")) {
				continue;
			}
			if (part.equals("..")) {
				if (--depth < 0) {
					return false;
				}
			} else {
				depth++;
			}
		}
		return true;
	}

}
