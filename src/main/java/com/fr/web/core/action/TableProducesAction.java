/*
 * Builds a JSON tree of a connection's tables, views and procedures for the web client: the
 * datalink parameter names the connection, and each kind becomes a group node, labelled in the
 * request locale, whose children are the object names.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.base.BrowserI18N;
import com.fr.base.FRContext;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TableProducesAction extends ActionNoSessionCMD {
	

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		final String[] tableuseTypes = {"TABLE","VIEW","PROCEDURE"};
		String dataLink = WebUtils.getHTTPRequestParameter(req, "datalink");
		TableProcedure[] tps ;
		JSONArray tree = new JSONArray();
			// An empty or missing datalink leaves the tree empty, so an empty array is sent.
			if(StringUtils.isNotEmpty(dataLink)){
				Connection con = DatasourceManager.getInstance().getConnection(dataLink);
				Locale locale = req.getLocale();
				if(locale == null){
					locale = FRContext.getLocale();
				}
				for (int k = 0; k < tableuseTypes.length ; k++){
					// A failure for one kind is logged and only that group is missing; the
					// remaining kinds are still listed.
					try{
						tps = DataUtils.getTables(con,tableuseTypes[k], null,false);
						JSONArray child = new JSONArray();
						for(int p = 0,lenp = tps.length ;p < lenp;p++){
							// Leaf ids are (k+1)*(p+1), so the third view (k=1, p=2) gets 6, the
							// same as the sixth table.
							child.put(new JSONObject().put("text", tps[p].getName()).put("id", (k+1)*(p+1)).put("complete", true));
						}
						
						String txt;
						switch(k){
						 case 0:
							  txt = "SQL-Table";
							  break;
						 case 1:
							  txt = "SQL-View";
							  break;
						 case 2:
							  txt = "SQL-Procedure";
							  break;
						 default: 
							  txt = "SQL-Table";
					}
						
                    	// Group ids are k-3, that is -3, -2 and -1, below every leaf id, which
                    	// starts at 1; only the table group starts expanded.
                    	tree.put(new JSONObject().put("id", k-3)
						  .put("text",dataLink + "-"+BrowserI18N.getLocText(txt, locale)).put("ChildNodes", child)
						  .put("isexpand", k == 0).put("hasChildren", true));
						  
					} catch (Exception e){
						FRContext.getLogger().error(e.getMessage(), e);
					}
					
				 }
			}
		WebUtils.printAsString(res, BaseUtils.jsonEncode(tree));
	}
   

	public String getCMD() {
		return "ac_table_produces";
	}
	
}
