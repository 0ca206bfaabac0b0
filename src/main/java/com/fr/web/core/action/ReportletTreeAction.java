/*
 * Answers utils_reportlets with the reportlets directory as a tree of JavaScript literals. The
 * result is a comma-separated list of objects, each with a text name. Files also carry dir, their
 * encoded path relative to reportlets; directories carry items, their recursively built children.
 * At each level directories are listed before files, and .svn entries are dropped. A listing
 * failure is logged and yields an empty list, so the body may be empty.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportletTreeAction extends ActionNoSessionCMD {

    /**
     * 返回报表文件树
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(buildFileTree("reportlets"));
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "utils_reportlets";
    }

    private static StringBuffer buildFileTree(String pa) {
        StringBuffer sb = new StringBuffer();

        FileNode[] nodes = null;

        try {
            nodes = FRContext.getCurrentEnv().listFile(pa);

        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        if (nodes == null || nodes.length == 0) {
            return sb;
        }

        StringBuffer sbDir = new StringBuffer();
        StringBuffer sbFile = new StringBuffer();

        for (int i = 0; i < nodes.length; i++) {
            FileNode node = nodes[i];
            // Strips the reportlets prefix and the separator after it: "reportlets".length() + 1
            // is 11, so reportlets/sales/a.cpt becomes sales/a.cpt.
            String envPath = node.getEnvPath().substring("reportlets".length() + 1);

            if (ComparatorUtils.equals(node.getName(), ".svn")) {
                continue;
            }
            // Directories and files collect in separate buffers so directories come first. Each
            // buffer gets a comma only before its second and later entries.
            StringBuffer tmpSB = node.isDirectory() ? sbDir : sbFile;

            if (tmpSB.length() > 0) {
                tmpSB.append(',');
            }

            tmpSB.append('{');
            // Names sit inside single-quoted literals, hence the JavaScript escaping.
            tmpSB.append("text:'").append(CodeUtils.javascriptEncode(node.getName())).append('\'');
            if (!node.isDirectory()) {
                tmpSB.append(',');
                tmpSB.append("dir:'");
                // File paths are JavaScript-escaped first and then CJK-encoded.
                tmpSB.append(CodeUtils.cjkEncode(CodeUtils.javascriptEncode(envPath)));
                tmpSB.append('\'');
            } else if (node.isDirectory()) {
                tmpSB.append(',');
                // Recursion passes the directory's full env path, which still begins with
                // reportlets, so the prefix strip works at every depth. An empty directory gives
                // items:[].
                tmpSB.append("items:").append('[').append(buildFileTree(node.getEnvPath())).append(']');
            }
            tmpSB.append('}');
        }
        sb.append(sbDir);
        // The comma joining the two groups is added only when both are non-empty.
        if (sbDir.length() > 0 && sbFile.length() > 0) {
            sb.append(',');
        }
        sb.append(sbFile);

        return sb;
    }
}
