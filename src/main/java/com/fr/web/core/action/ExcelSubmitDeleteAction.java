/*
 * Handles "es_del", deleting Excel submit tasks by id through ExcelSubmitTaskDAO and replying with
 * a JSON object holding either "success": true or an "error" message.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import org.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.excel.ExcelSubmitTaskDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitDeleteAction extends ActionNoSessionCMD {

	public ExcelSubmitDeleteAction() {
		super();
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception {
        String ids = WebUtils.getHTTPRequestParameter(req, "ids");
        JSONObject jo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The ids value is expected wrapped in one delimiter character at each end, such as
        // "[12,34]". Any trimmed value of two characters or fewer, like "[]", counts as empty.
        if(ids==null || ids.trim().length()<=2){
        	jo.put("error", "ids is null");
        } else {
            // Strips the first and last characters and splits on commas. For example "[12,34]"
            // becomes "12,34", then {"12","34"}. A body of only commas, such as "[,]", splits to
            // an empty array and is caught below.
            ids = ids.substring(1, ids.length()-1);
            String[] idArray = ids.split(",");
            if(idArray.length<=0){
            	jo.put("error", "ids is null");
            } else {
                try {
                	boolean deleteJump = true;
                	for(int index=0; index<idArray.length; index++){
                		// Ids are not trimmed, so "[1, 2]" gives " 2" and parseLong throws. The
                		// exception is caught below and its message is returned as the error.
                		long id = Long.parseLong(idArray[index]);
                        deleteJump = ExcelSubmitTaskDAO.getInstance().deleteByID(id);
                        // Stops at the first id whose deletion fails. Tasks deleted before it stay
                        // deleted, and the reply reports failure.
                        if(!deleteJump){
                        	break;
                        }
                	}
                	if(deleteJump){
                		jo.put("success", true);
                	} else {
                		jo.put("error", "Do delete task failed!");
                	}

                } catch (Exception e) {
                	FRContext.getLogger().error(e.getMessage(), e);
                	jo.put("error", e.getMessage());
                }
            }
        }
        jo.write(writer);
        writer.flush();
        writer.close();
	}

	public String getCMD() {
        return "es_del";
	}
}
