/*
 * Engine module that plugs the platform into the report engine. It adds its web services after the
 * parent's, names one parameter that the base session filters out, and supplies the form login
 * executor. When startup finishes, it initialises platform data if the platform is in use,
 * registers a control class and the scripts for the web client, and then brings up every plate
 * known to PlateFactory. On stop it releases those plates and then FSConfig.
 */
package com.fr.fs;

import com.fr.base.BaseFactory;
import com.fr.base.FRContext;
import com.fr.fs.web.service.ExternalSourceService;
import com.fr.fs.web.service.FSEntryService;
import com.fr.fs.web.service.FSLoadService;
import com.fr.fs.web.service.FSMainService;
import com.fr.fs.web.service.FSManagerService;
import com.fr.fs.web.service.FSMobileFavoriteService;
import com.fr.fs.web.service.FSMobileMainService;
import com.fr.fs.web.service.FSOpenEntryService;
import com.fr.fs.web.service.FSSetService;
import com.fr.fs.web.service.FSSystemExamineService;
import com.fr.fs.web.service.FSTouchService;
import com.fr.fs.web.service.FSUtilService;
import com.fr.report.module.EngineModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.core.Service;
import com.fr.web.core.action.LoginUIExecutor;

import java.util.Iterator;

/**
 * 系统相关的一些资源管理
 */

public class FSModule extends EngineModule {
    public FSModule() {
    }

    /**
     * The parent's services come first, and the twelve platform services are appended after them
     * in the order listed.
     */
    public Service[] service4Register() {
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{new FSOpenEntryService(),
                new FSEntryService(),
                new FSMainService(),
                new FSMobileFavoriteService(),
                new FSSetService(),
                new FSManagerService(),
                new FSUtilService(),
                new FSSystemExamineService(),
                new FSMobileMainService(),
                new FSLoadService(),
                new FSTouchService(),
                new ExternalSourceService()});
    }

    // 注册自定义的java类。
    private void registerData() {
        // The class is loaded by name only while the cached field is null, so a missing class
        // fails startFinish before any plate is initialised.
        StableFactory.registerObDescription("CompanyRoleControl", companyRoleControlClass == null ? companyRoleControlClass = loadClass("com.fr.fs.control.CompanyRoleControl") : companyRoleControlClass);
    }

    public String[] filterParameters4BaseSession() {
        return new String[]{"fr_fs_auth_key"};
    }

    /**
     * 启动完成后初始化数据，并加载各面板。
     */
    public void startFinish() {
        // Only the data initialisation depends on isUseFS; the registrations and the plate loop
        // below run either way.
        if (FSContext.isUseFS()) {
            FSContext.initData();
        }

        registerData();
        StableFactory.registerFSFiles4WebClient(this.getFSFiles4WebClient());
        // 调用各面板的initData方法进行初始化。
        for (Iterator i = PlateFactory.plateNameIterator(); i.hasNext(); ) {
            // Plates initialise only after the data registration and the web client files. An
            // exception from one plate stops the loop, so later plates are not initialised. Each
            // plate's tables are registered by now; its refresh brings old ones up to date first.
            FSPlate plate = PlateFactory.getPlateWithPlateName((String) i.next());
            // Each plate runs refreshManager before its own initData.
            plate.refreshManager();
            plate.initData();
        }
    }

    private String[] getFSFiles4WebClient() {
        // The order is kept as listed: jQuery UI core, widget and mouse come before position and
        // draggable, which build on them.
        return new String[]{"/com/fr/fs/web/js/fsbase.js", "/com/fr/web/core/js/jquery.watermark.js", "/com/fr/fs/web/js/fsdesign.js", "/com/fr/web/core/js/jscroll.js", "/com/fr/fs/web/js/widget/fs.tree.js", "/com/fr/fs/web/js/widget/fs.tab.js", "/com/fr/fs/web/js/fs_light_grid.js", "/com/fr/web/core/js/ui/jquery.ui.core.js", "/com/fr/web/core/js/ui/jquery.ui.widget.js", "/com/fr/web/core/js/ui/jquery.ui.mouse.js", "/com/fr/web/core/js/ui/jquery.ui.position.js", "/com/fr/web/core/js/ui/jquery.ui.draggable.js"};
    }

    /**
     * 停止
     */
    public void stop() {
        // The plates are released before FSConfig closes the database their scheduler keeps its
        // jobs in. Any Throwable ends the remaining releases and is only logged with its message.
        try {
            for (Iterator i = PlateFactory.plateNameIterator(); i.hasNext(); ) {
                PlateFactory.getPlateWithPlateName((String) i.next()).release();
            }
            FSConfig.release();
        } catch (Throwable e) {
            FRContext.getLogger().error("shutdown fs module schedule failed" + e.getMessage());
        }
    }

    /**
     * 释放资源
     *
     * @return 为true 释放
     */
    public boolean isNeedReleaseResource() {
        return true;
    }

    public LoginUIExecutor loginUIExecutor4Register() {
        return BaseFactory.getFormLoginUIExecutor();
    }

    /**
     * Null until registerData first runs, then reused on each later call.
     */
    static Class companyRoleControlClass;

    /**
     * Same conversion as in FSHelper: a missing class becomes an unchecked NoClassDefFoundError
     * that keeps the original exception as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
