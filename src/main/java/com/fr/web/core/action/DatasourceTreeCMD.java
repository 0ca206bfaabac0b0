/*
 * Returns the names of all configured data connections as a one-level JSON tree for the client.
 */
package com.fr.web.core.action;

import com.fr.file.DatasourceManager;
import org.json.JSONArray;
import com.fr.privilege.allocation.TTNode;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DatasourceTreeCMD extends ActionNoSessionCMD{
    
    public String getCMD() {
        return "pe_ds_tree";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        List list = new ArrayList();
        
        Iterator it = DatasourceManager.getInstance().getConnectionNameIterator();

        // Ids run 1, 2, 3 in the iterator's order, and only the text and id are set on each node.
        int i = 1;
        while(it.hasNext())
        {
            TTNode node = new TTNode();
            node.setText(String.valueOf(it.next()));
            node.setId(i + "");
            i ++;
            list.add(node);
        }

        JSONArray ja = TTNode.toJSONArray(list);
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The body is only the JSON array text, and the writer is flushed and closed, which ends
        // the response.
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }
}
