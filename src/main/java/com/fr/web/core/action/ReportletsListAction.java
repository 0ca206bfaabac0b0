/*
 * Builds an HTML tree table of everything under the environment's "reportlets" directory and
 * prints it for the "reportlets_get" command. Each file or folder gets one row, and each row has
 * view, write and design checkboxes. actionCMD first reloads three path-to-authority maps from the
 * authentication provider. buildReportletRows then walks the directory tree recursively and reads
 * those maps to tag each checkbox with the authority that holds that path. Because the maps are
 * instance fields filled by loadAuthorities and read during the walk, loadAuthorities must run
 * before the rows are built.
 */
package com.fr.web.core.action;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.Allow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用来获取目前reportlets目录所有的报表信息
 *
 */
public class ReportletsListAction extends ActionNoSessionCMD {
    /**
     * Header widths in pixels: the file-name column is 400 wide and each of the three permission
     * columns is 80 wide.
     */
    private final static int FILE_COLUMN_WIDTH = 400;
    private final static int OPERATION_COLUMN_WIDTH = 80;
    /**
     * Each map goes from a path relative to the reportlets root (folder paths ending in "/") to
     * the name of an authority granted that kind of access; only one name is kept per path.
     */
    private HashMap viewAuthorities = new HashMap();
    private HashMap writeAuthorities = new HashMap();
    private HashMap designAuthorities = new HashMap();

    public ReportletsListAction() {
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Must run first, since buildReportletRows reads the maps it fills.
        loadAuthorities();
        
        Env currentEnv = FRContext.getCurrentEnv();
        
        // Table
        Tag tableTag = new Tag("table").attr("id", "reportlets");

        // 表头
        Tag thead = new Tag("thead");
        Tag tr = new Tag("tr");
        Tag th1 = new Tag("th").sub("文件").css("width", FILE_COLUMN_WIDTH + "px");
        Tag th2 = new Tag("th").sub("查看").css("width", OPERATION_COLUMN_WIDTH + "px");
        Tag th3 = new Tag("th").sub("填报").css("width", OPERATION_COLUMN_WIDTH + "px");
        Tag th4 = new Tag("th").sub("设计").css("width", OPERATION_COLUMN_WIDTH + "px");
        tableTag.sub(thead.sub(tr.sub(th1).sub(th2).sub(th3).sub(th4)));

        // 表中内容
        Tag tbody = new Tag("tbody");
        tableTag.sub(tbody);
        // Rows are collected flat in depth-first order; the parent/child nesting is carried only
        // by the data-tt-id and data-tt-parent-id attributes.
        List list = new ArrayList();

        // 递归调用文件树列表中的文件信息
        buildReportletRows(currentEnv, "reportlets", list, null);
        for (int i = 0; i < list.size(); i++) {
            Tag row = (Tag) list.get(i);
            tbody.sub(row);
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println(tableTag.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 不断获取文件目录下的报表等文件，放入html中，多了个按钮
     *
     * @param path 当前的目录
     * @param list html列表
     * @throws Exception
     */
    private void buildReportletRows(Env env, String path, List list, String parentId) throws Exception {
        // Lists the direct children of path; the loop recurses into each directory with the
        // extended path.
        FileNode[] nodes = env.listFile(path);

        for (int i = 0; i < nodes.length; i++) {
            FileNode node = nodes[i];
            // Ids are child positions joined with "-" down the tree: the child at index 2 of
            // top-level item 1 gets id "1-2" and parent id "1".
            String curId = i + "";

            Tag tr = new Tag("tr");
            // The root call passes a null parentId, so top-level rows get only a data-tt-id and no
            // parent id.
            if (StringUtils.isNotEmpty(parentId)) {
                tr.attr("data-tt-parent-id", parentId);
                curId = parentId + "-" + curId;
                tr.attr("data-tt-id", curId);
            } else {
                tr.attr("data-tt-id", curId);
            }
            // The row is added before its children are built, so the flat list keeps each parent
            // directly ahead of its descendants.
            list.add(tr);

            if (node.isDirectory()) {
                // Folder keys end in "/" to match folder entries in the authority maps, while file
                // keys below have no trailing slash.
                String folderPath = getFolderPath(node);
                tr.sub(new Tag("td")
                        .sub(new Tag("span").cls("folder").sub(node.getName())));
                
                // 查看权限
                Tag checkboxTag = new Tag("input").attr("type", "checkbox").
                        attr("data-tt-path", folderPath).
                        attr("kinds", "view");
                tr.sub(new Tag("td").sub(checkboxTag));
                Object ac = viewAuthorities.get(folderPath);
                if (ac != null) {
                    // The attribute name embeds the authority name: an authority "sales" holding
                    // this path yields data-tt-view-sales="true".
                    checkboxTag.attr("data-tt-view-" + ac, "true");
                }

                // 编辑权限
                Tag checkboxTag2 = new Tag("input").attr("type", "checkbox").
                        attr("data-tt-path", folderPath).
                        attr("kinds", "write");
                tr.sub(new Tag("td").sub(checkboxTag2));
                Object ac2 = writeAuthorities.get(folderPath);
                if (ac2 != null) {
                    checkboxTag2.attr("data-tt-write-" + ac2, "true");
                }

                // 设计权限
                Tag checkboxTag3 = new Tag("input").attr("type", "checkbox").
                        attr("data-tt-path", folderPath).
                        attr("kinds", "design");
                tr.sub(new Tag("td").sub(checkboxTag3));
                Object ac3 = designAuthorities.get(folderPath);
                if (ac3 != null) {
                    checkboxTag3.attr("data-tt-design-" + ac3, "true");
                }

                // The child path is built with File.separator and passed down along with this
                // row's id, which becomes the children's parent id.
                String newPath = path + File.separator + node.getName();
                buildReportletRows(env, newPath, list, curId);
            } else {
                // Files get the same three checkboxes as folders, looked up by the path without a
                // trailing slash.
                String filePath = getFilePath(node);
                tr.sub(new Tag("td")
                        .sub(new Tag("span").cls("file").sub(node.getName())));

                Tag checkboxTag = new Tag("input").attr("type", "checkbox").
                        attr("data-tt-path", filePath).
                        attr("kinds", "view");
                tr.sub(new Tag("td").sub(checkboxTag));
                Object ac = viewAuthorities.get(filePath);
                if (ac != null) {
                    checkboxTag.attr("data-tt-view-" + ac, "true");
                }

                Tag checkboxTag2 = new Tag("input").attr("type", "checkbox").
                        attr("data-tt-path", filePath).
                        attr("kinds", "write");
                tr.sub(new Tag("td").sub(checkboxTag2));
                Object ac2 = writeAuthorities.get(filePath);
                if (ac2 != null) {
                    checkboxTag2.attr("data-tt-write-" + ac2, "true");
                }

                Tag checkboxTag3 = new Tag("input").attr("type", "checkbox").
                        attr("data-tt-path", filePath).
                        attr("kinds", "design");
                tr.sub(new Tag("td").sub(checkboxTag3));
                Object ac3 = designAuthorities.get(filePath);
                if (ac3 != null) {
                    checkboxTag3.attr("data-tt-design-" + ac3, "true");
                }
            }
        }
    }

    private String getFolderPath(FileNode node) {
        // Expects getEnvPath to start with "reportlets" and cuts those 10 characters, so
        // "reportlets/demo" becomes "/demo"; perfectEnd with "/" then gives the folder key
        // "/demo/".
        String path = node.getEnvPath().substring("reportlets".length());
        return StringUtils.perfectEnd(path, "/");
    }

    private String getFilePath(FileNode node) {
        // Same prefix removal as getFolderPath without the trailing slash, so
        // "reportlets/demo/a.cpt" becomes "/demo/a.cpt".
        return node.getEnvPath().substring("reportlets".length());
    }

    /**
     * 更新对应路径上面的权限记录
     */
    private void loadAuthorities() throws Exception {
        // Clearing first drops paths whose grants were removed since the previous call.
        viewAuthorities.clear();
        writeAuthorities.clear();
        designAuthorities.clear();

        Authority authorities[] = PrivilegeManager.getInstance().getAuthenticationProvider().listAuthorities();

        // When several authorities list the same path, put overwrites, so the map keeps the name
        // of the last such authority in the provider's order.
        for (Authority authority : authorities) {
            String name = authority.getName();
            Allocation allocation = Allow.getAllocation(name);
            // Each allocation holds indexed view, write and design entries, and each entry's path
            // becomes a key in the matching map.
            for (int j = 0; j < allocation.getViewCount(); ++j) {
                viewAuthorities.put(allocation.getView(j).getPath(), name);
            }

            for (int j = 0; j < allocation.getWriteCount(); ++j) {
                writeAuthorities.put(allocation.getWrite(j).getPath(), name);
            }

            for (int j = 0; j < allocation.getDesignCount(); ++j) {
                designAuthorities.put(allocation.getDesign(j).getPath(), name);
            }
        }
    }

    public String getCMD() {
        return "reportlets_get";
    }
}
