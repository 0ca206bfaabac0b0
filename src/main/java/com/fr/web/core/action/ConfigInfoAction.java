/*
 * Gathers server, cache and email settings into one JSON object and prints it as the response
 * body, with no session needed. actionCMD creates the object and passes it through three loaders
 * in turn, each adding its own keys, then writes the result once and closes the writer. The
 * loaders share the static PlatformVersion.timestamp. Whichever loader first finds it still at -1
 * sets it to the current time, so every reply carries the same "fr_platform_version" until that
 * field changes.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.cache.MemoryStoreEvictionPolicy;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.report.web.Printer;
import com.fr.stable.EncodeConstants;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfigInfoAction extends ActionNoSessionCMD {
    /**
     * 执行过程
     *
     * @param req  请求
     * @param resp 响应
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        JSONObject configInfo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(resp);
        // The loaders run in this order, and each puts "fr_platform_version" again with the same
        // value, so the later puts just overwrite an identical number.
        loadSystemInfo(configInfo);
        loadCacheInfo(configInfo);
        loadEmailInfo(configInfo);
        writer.print(configInfo);
        writer.flush();
        writer.close();
    }

    //system
    private void loadSystemInfo(JSONObject configInfo) throws JSONException {
        // -1 marks a timestamp not yet set; the first check stamps the current epoch milliseconds,
        // and the checks in the other two loaders then find it already set.
        if (PlatformVersion.timestamp == -1) {
            PlatformVersion.timestamp = (new Date()).getTime();
        }
        configInfo.put("fr_platform_version", PlatformVersion.timestamp);
        // The two folder names are fixed literals here rather than values read from the
        // configuration manager.
        String reportletsName = "reportlets";
        String resourcesName = "resources";
        String serverCharSet = ConfigManager.getInstance().getServerCharset();
        String[] encodingArray = EncodeConstants.ENCODING_ARRAY;
        String serverletMapping = ConfigManager.getInstance().getServletMapping();
        boolean isSupportGzip = ConfigManager.getInstance().isSupportGzip();
        boolean isDownChromeFrameInLocal = ConfigManager.getInstance().isDownChromeFrameInLocal();
        boolean isLicUseLock = ConfigManager.getInstance().isLicUseLock();
        boolean isPopupFlashPrintSetting = ConfigManager.getInstance().isPopupFlashPrintSetting();
        boolean isFitPaper = ConfigManager.getInstance().isFitPaper();
        boolean isPopupPdfPrintSetting = ConfigManager.getInstance().isPopupPdfPrintSetting();
        boolean isPopupAppletPrintSetting = ConfigManager.getInstance().isPopupAppletPrintSetting();
        // The log levels offered as choices, ordered from most to least severe.
        Level[] LOG_LEVELS = new Level[]{Level.SEVERE, Level.WARNING, Level.INFO};
        Level serverLogLevel = ConfigManager.getInstance().getServerLogLevel();
        String[] serverPrinterList = BaseUtils.getSystemPrinterNameArray();
        // With no ReportWebAttr global attribute, or one without a printer, the active printer
        // list becomes an empty array rather than null, so the JSON carries an empty list instead
        // of dropping the key.
        ReportWebAttr reportNeededAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        Printer printer = reportNeededAttr == null ? null : reportNeededAttr.getPrinter();
        String[] serverActivePrinterList = printer != null ? printer.getPrinters() : new String[0];
        configInfo.put("reportletsName", reportletsName);
        configInfo.put("resourcesName", resourcesName);
        configInfo.put("serverCharSet", serverCharSet);
        configInfo.put("encodingArray", encodingArray);
        configInfo.put("serverletMapping", serverletMapping);
        configInfo.put("isSupportGzip", isSupportGzip);
        configInfo.put("isDownChromeFrameInLocal", isDownChromeFrameInLocal);
        configInfo.put("isLicUseLock", isLicUseLock);
        configInfo.put("isPopupFlashPrintSetting", isPopupFlashPrintSetting);
        configInfo.put("isFitPaper", isFitPaper);
        configInfo.put("isPopupPdfPrintSetting", isPopupPdfPrintSetting);
        configInfo.put("isPopupAppletPrintSetting", isPopupAppletPrintSetting);
        configInfo.put("LOG_LEVELS", LOG_LEVELS);
        configInfo.put("serverLogLevel", serverLogLevel);
        configInfo.put("serverPrinterList", serverPrinterList);
        configInfo.put("serverActivePrinterList", serverActivePrinterList);
    }

    //cache
    private void loadCacheInfo(JSONObject configInfo) throws JSONException {
        // Uses the same lazy stamping as loadSystemInfo; after that loader has run, this branch is
        // skipped and the same value is written again.
        if (PlatformVersion.timestamp == -1) {
            PlatformVersion.timestamp = (new Date()).getTime();
        }
        configInfo.put("fr_platform_version", PlatformVersion.timestamp);
        // The size limit, eviction policy and both expiry times come from the database cache
        // configuration, while alwaysReloadTpl is read from the cache manager itself.
        int maxElementsInMemory = CacheManager.getInstance().getDbConfig().getMaxElementsInMemory();
        MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = CacheManager.getInstance().getDbConfig().getMemoryStoreEvictionPolicy();
        long timeToIdleSeconds = CacheManager.getInstance().getDbConfig().getTimeToIdleSeconds();
        long timeToLiveSeconds = CacheManager.getInstance().getDbConfig().getTimeToLiveSeconds();
        boolean alwaysReloadTpl = CacheManager.getInstance().isAlwaysReloadTpl();
        configInfo.put("maxElementsInMemory", maxElementsInMemory);
        configInfo.put("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy);
        configInfo.put("timeToIdleSeconds", timeToIdleSeconds);
        configInfo.put("timeToLiveSeconds", timeToLiveSeconds);
        configInfo.put("alwaysReloadTpl", alwaysReloadTpl);

    }

    //email
    private void loadEmailInfo(JSONObject configInfo) throws JSONException {
        if (PlatformVersion.timestamp == -1) {
            PlatformVersion.timestamp = (new Date()).getTime();
        }
        configInfo.put("fr_platform_version", PlatformVersion.timestamp);
        // The contact settings name the table data that holds the contacts and the columns holding
        // each contact's name, address and full name.
        EmailManager emailConfig = ConfigManager.getInstance().getEmailManager();
        String serverName = emailConfig.getMailHost();
        String userName = emailConfig.getUser();
        String passWord = emailConfig.getPassword();
        String fromAddress = emailConfig.getFromEmailAddress();
        String tabledataName = emailConfig.getContactsTableDataName();
        String contactsName = emailConfig.getContactsNameCol();
        String contactsAddress = emailConfig.getContactsAddressCol();
        String contactsFullName = emailConfig.getContactsFullNameCol();
        // Every table data name from the datasource manager is copied into a set, which drops any
        // duplicate names and does not keep the iteration order.
        Iterator<String> itor = DatasourceManager.getInstance().getTableDataNameIterator();
        Set<String> tableDataNameSet = new HashSet<String>();
        while (itor.hasNext()) {
            tableDataNameSet.add(itor.next());
        }
        configInfo.put("tableDataNameSet", tableDataNameSet);
        configInfo.put("serverName", serverName);
        configInfo.put("userName", userName);
        configInfo.put("passWord", passWord);
        configInfo.put("fromAddress", fromAddress);
        configInfo.put("tabledataName", tabledataName);
        configInfo.put("contactsName", contactsName);
        configInfo.put("contactsAddress", contactsAddress);
        configInfo.put("contactsFullName", contactsFullName);
    }

    /**
     * Command name under which this action is dispatched.
     */
    public String getCMD() {
        return "sc_get_configinfo";
    }
}
