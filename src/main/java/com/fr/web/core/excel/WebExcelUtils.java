/*
 * Turns an uploaded Excel file from a multipart servlet request into a TemplateWorkBook.
 * dealWithUploadExcel parses the upload with SmartUpload and picks one file by the optional
 * fileIndex request parameter. It checks the file name, then passes the bytes to an .xls importer
 * or, by reflection, to an .xlsx importer. The reflected method's parameter types are looked up
 * through classForName and kept in the two static Class fields. The two-argument overload passes
 * an empty map as the table-data map.
 */
package com.fr.web.core.excel;

import com.fr.base.ExcelUtils;
import com.fr.base.Utils;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.StringUtils;
import com.fr.web.core.upload.SmartFile;
import com.fr.web.core.upload.SmartFiles;
import com.fr.web.core.upload.SmartUpload;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A ExcelUtils for web client.
 *
 */
public class WebExcelUtils {
    public WebExcelUtils() {
        
    }
    
    /**
     * Returns null when the request carries no file, and throws ExcelUploadException with message
     * "typewrong" when the chosen file has a blank content type or no ".xls" in its lower-cased
     * name.
     */
    public static TemplateWorkBook dealWithUploadExcel(HttpServletRequest req, HttpServletResponse res, Map name2TableDataMap) throws Exception {
        ServletContext application = req.getSession().getServletContext();
        SmartUpload su = new SmartUpload();

        // 初始化
        su.initialize(application, req, res);

        // 上传文件
        su.upload();

        SmartFiles sfs = su.getFiles();
        // An upload with no files yields null rather than an exception, so callers must check for
        // null.
        if (sfs.getSize() == 0) {
        	return null;
        }
        
        String fileIndex = WebUtils.getHTTPRequestParameter(req, "fileIndex");
		// A missing fileIndex selects the first file; a non-numeric value makes Integer.parseInt
		// throw NumberFormatException out of this method.
		int index = fileIndex == null ? 0 : Integer.parseInt(Utils.objectToString(fileIndex));

		// An out-of-range index, for example 3 when two files were sent, falls back to the first
		// file instead of failing.
		if (index < 0 || index >= sfs.getSize()) {
			index = 0;
		}

		SmartFile sf = sfs.getFile(index);
        String contentType = sf.getContentType();

        TemplateWorkBook workBook = null;

        InputStream ins = null;
        try {
			ins = new ByteArrayInputStream(sf.getBytes());
	        // The substring test also accepts ".xlsx" names, since they contain ".xls"; a name
	        // that contains ".xls" but ends in neither suffix reaches no branch below and leaves
	        // workBook null.
	        if (StringUtils.isBlank(contentType) || sf.getFileName().toLowerCase().indexOf(".xls") == -1) {
		        //没有文件或者文件类型不支持, 就抛异常	        	
	        	throw new ExcelUploadException("typewrong");
	        }

	        	
            if (sf.getFileName().toLowerCase().endsWith(".xls")) {
                workBook = new ExcelReportImporter().generateWorkBookByStream(ins, name2TableDataMap);
            }else if(sf.getFileName().toLowerCase().endsWith(".xlsx")) {
            	//excel 2007格式
            	ExcelUtils.checkPOI();//检查POI
    			// The 2007 importer is loaded by name and called reflectively, so this class needs
    			// no compile-time reference to it; if it is absent, Class.forName throws
    			// ClassNotFoundException.
    			Class<?> clz = Class.forName("com.fr.io.importer.Excel2007ReportImporter");
    			// The parameter types are looked up on first use and kept in the static fields for
    			// later calls.
    			Method m = clz.getMethod("generateWorkBookByStream", inputStreamClass==null?(inputStreamClass = classForName("java.io.InputStream")):inputStreamClass, mapClass==null?(mapClass = classForName("java.util.Map")):mapClass);
    			Object o = clz.newInstance();
    			workBook = (TemplateWorkBook) m.invoke(o, ins, name2TableDataMap);
            }
        } finally {
        	// The stream is closed whether the import succeeds or throws.
        	if(ins != null) {
        		ins.close();
        	}
        }

        return workBook;
    }

    /**
     * A Exception class for web excel upload.
     * 
     */
    public static class ExcelUploadException extends Exception {
    	
    	private ExcelUploadException(String info) {
    		super(info);
    	}
    }
    
	public static TemplateWorkBook dealWithUploadExcel(HttpServletRequest req, HttpServletResponse res) throws Exception {
		return dealWithUploadExcel(req, res, new HashMap());
	}

	static java.lang.Class inputStreamClass;
	static java.lang.Class mapClass;

	/**
	 * Wraps ClassNotFoundException in a NoClassDefFoundError that carries it as cause, then
	 * rethrows it unchecked, so callers declare no checked exception.
	 */
	static Class classForName(String className) {
	   try {
	      try {
	         return Class.forName(className);
	      } catch (ClassNotFoundException e) {
	         throw new NoClassDefFoundError().initCause(e);
	      }
	   } catch (Throwable thrown) {
	      throw rethrow(thrown);
	   }
	}
	/**
	 * The cast to the inferred type T lets any Throwable escape without a throws clause; it never
	 * returns, and the RuntimeException return type only lets callers write throw rethrow(...).
	 */
	private static <T extends java.lang.Throwable> RuntimeException rethrow(java.lang.Throwable cause) throws T {
		throw (T) cause;
	}
}
