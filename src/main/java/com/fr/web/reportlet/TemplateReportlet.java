/*
 * Builds a workbook from the template at a stored path by wrapping its report cache entry in a
 * WorkBookTemplateDelegate. A static block runs once at class load and decodes bytes from
 * StableUtils into JSON. If the reportletscount value there is below the length of
 * listCpt("reportlets", true), it sets a shared flag, and from then on every createReport call
 * throws.
 */
package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import org.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.stable.StableUtils;
import com.fr.web.WebletException;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.io.ByteArrayOutputStream;

/**
 * 从模板生成类，有一个path
 */
public class TemplateReportlet extends Reportlet{
	
	/**
	 * The flag is shared by all instances, written only in the static block and read in
	 * createReport.
	 */
	private static boolean isReportletsOverflow = false;
	static {
		StableUtils.retryLicLock();
		
		byte b[] = StableUtils.getBytes();
		ByteArrayOutputStream fos = new ByteArrayOutputStream(); 
        try {    
            // A decode failure is ignored, and parsing then works on whatever bytes were written.
            StableUtils.decode(b, fos);
		} catch (Exception ex) {
		}
        
        try {
        	JSONObject jo = new JSONObject(new String(fos.toByteArray(), "UTF-8"));
			// With a reportletscount of 10 and 12 listed entries the flag is set; with 12 and 12
			// it is not. A missing key, or any exception while parsing or listing, leaves it
			// false.
			if (jo.has("reportletscount")
					&& jo.getInt("reportletscount") < FRContext.getCurrentEnv().listCpt("reportlets", true).length
					) {
				isReportletsOverflow = true;
			}
		} catch (Exception e) {
		}
	}
	
    private String bookPath; // WorkBook模板的相对路径
    
    public TemplateReportlet(String path) {
    	bookPath = path;
    }
    
    /**
     * 创建WorkBook
     * @param req 请求
     * @return 创建的WorkBook
     */
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        // The check runs before the cache lookup, so the flagged case never touches the cache.
        if(isReportletsOverflow) {
        	throw new WebletException(Inter.getLocText("EX-Reportlets_Count_Overflow"));
        }
        // The stored path serves as the cache lookup key.
        ReportEntry reportEntry = ReportCacheManager.getInstance().getReportEntry(bookPath);
    	
    	boolean useClusterCache = false;
    	// A null request disables cluster caching. Otherwise, either __cluster_rd_share or
    	// __cache__ being present with any value enables it.
    	if(req != null){
    		useClusterCache = req.getParameter("__cluster_rd_share") != null;
    		if(!useClusterCache){
    			useClusterCache = req.getParameter("__cache__") != null;
    		}
    	}
        return new WorkBookTemplateDelegate(reportEntry, useClusterCache);
    }
}
