/*
 * Seeds the module table in one DAO transaction. On the platform's first use it empties the table,
 * then saves a root management module and its built-in child modules, and finally lets
 * PlateFactory add modules under the root for the plates. The transaction is committed on success,
 * rolled back on an exception, and closed in every case.
 */
package com.fr.fs.datainit;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.Module;
import com.fr.general.Inter;

/**
 * 默认模块数据初始化
 */
public class ModuleDataInitJob implements DataInitJob {

    /**
     * Single instance created eagerly; the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private static ModuleDataInitJob instance = new ModuleDataInitJob();

    private ModuleDataInitJob() {
    }

    public static ModuleDataInitJob getInstance() {
        return instance;
    }

    /**
     * 初始化失败提示
     *
     * @return 失败提示
     */
    public String errorInfo() {
        return "Default module data inited failed!";
    }

    /**
     * 初始化数据
     *
     * @param sess dao
     * @param test 未使用
     * @throws Exception excepiton
     */
    public void initData(DAOSession sess, boolean test) throws Exception {
        try {
            Module cm;

            sess.beginTransaction();

            beforeinit(sess);

            // The root is saved first because every child below reads cm.getId() as its parent
            // after this save; a parent of -1 marks it as top level.
            cm = new Module(Inter.getLocText("Platform_Module_FSManager"), "emb:fsmanager", "", 1,
                    -1);
            sess.save(cm);

            // The fourth argument is a sort value; the built-in children use 2, 3, 5, 7 to 12 and
            // 14, leaving 4, 6 and 13 unused.
            sess.save(new Module(Inter.getLocText("Platform_Module_ReportManager"), "emb:reportmanager", "", 2,
                    cm.getId()));

            sess.save(new Module(Inter.getLocText("Platform_Module_Customer"), "emb:customer", "", 3,
                    cm.getId()));

            sess.save(new Module(Inter.getLocText("platform_Module_ServerSettings"), "emb:serversettings", "", 5,
                    cm.getId()));
            sess.save(new Module(Inter.getLocText("BI_Global_Config"), "emb:datasettings", "", 7,
                    cm.getId()));
            sess.save(new Module(Inter.getLocText("Platform_Module_RegisterInfo"), "emb:registerinfo", "", 8,
                    cm.getId()));
            sess.save(new Module(Inter.getLocText("Platform_Module_Monitor"), "emb:monitor", "", 9,
                    cm.getId()));
            sess.save(new Module(Inter.getLocText("Platform_Module_AccessInfo"), "emb:accessinfo", "", 10,
                    cm.getId()));
            sess.save(new Module(Inter.getLocText("Platform_Module_Log"), "emb:log", "", 11,
                    cm.getId()));
            sess.save(new Module(Inter.getLocText("Platform_Module_SysExam"), "emb:sysexam", "", 12,
                    cm.getId()));
            sess.save(new Module(Inter.getLocText("FS_Attr_Setting"), "emb:title", "", 14,
                    cm.getId()));

            //把所有可能的Plate转化子Module
            PlateFactory.savePlate2Module(sess, cm.getId());

            sess.commit();
        } catch (Exception e) {
            try {
                // The original exception is rethrown after the rollback attempt; a failing
                // rollback is only logged, so it never replaces the first error.
                sess.rollback();
            } catch (Exception ex) {
                FRContext.getLogger().error(new StringBuffer().append("RollBack Failed : ").append(e.getMessage())
                        .toString(), e);
            }
            throw e;
        } finally {
            sess.closeTransaction();
        }
    }

    /*
     * 模块数据初始化前的操作
     */
    private void beforeinit(DAOSession sess) throws Exception {
        //如果是管理平台第一次登陆 清空模块表
        if (FSConfig.getInstance().isFirstUse()) {
            // Removes every stored module so the tree saved by initData starts from an empty
            // table.
            sess.delete(Module.class);
            // Clearing the flag and writing the config back to the current environment, when there
            // is one, keeps later runs from deleting the table again.
            FSConfig.getInstance().setFirstUse(false);
            if (FRContext.getCurrentEnv() != null) {
                FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
            }
        }

    }

}
