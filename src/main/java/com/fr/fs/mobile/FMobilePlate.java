/*
 * Plate for mobile device binding. It registers no services, table mappers, column mappers,
 * privileges or DAO access, and its refresh and release hooks do nothing. Its only work is in
 * initData, which joins fixed JS and CSS classpath resources and hands the text to ResourceCMD as
 * the mobile script and style sheet. It counts as supported only when VT4FR.MOBILE_BI.support() is
 * true, and plate2EntityModule gives it a single management module.
 */
package com.fr.fs.mobile;

import com.fr.base.Utils;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.DaoAccess;
import com.fr.general.Inter;
import com.fr.general.VT4FR;
import com.fr.stable.web.core.Service;
import com.fr.web.core.action.ResourceCMD;

import java.util.List;

/**
 * 移动设备绑定
 */
public class FMobilePlate extends AbstractFSPlate {

    @Override
    public void initData() {
        // Scripts are registered before style sheets; the two calls share no state, so their order
        // does not matter.
        registerFMobileWebJs();
        registerFMobileWebCss();
    }

    @Override
    public Service[] service4Register() {
        return new Service[0];
    }

    @Override
    public ObjectTableMapper[] mappers4Register() {
        return new ObjectTableMapper[0];
    }

    @Override
    public Class getRelationClass() {
        return null;
    }

    @Override
    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        return new TableDataDAOControl.ColumnColumn[0];
    }

    @Override
    public FieldColumnMapper[] columnMappers4Company() {
        return new FieldColumnMapper[0];
    }

    @Override
    public FieldColumnMapper[] columnMappers4Custom() {
        return new FieldColumnMapper[0];
    }

    @Override
    public RelationFCMapper getRelationFCMapper4Custom() {
        return null;
    }

    @Override
    public RelationFCMapper getRelationFCMapper4Company() {
        return null;
    }

    @Override
    public boolean needPrivilege() {
        // Goes with createPrivilegeObject and getAllPrivilegesID returning null: the plate keeps
        // no per-role privilege data.
        return false;
    }

    @Override
    public Object createPrivilegeObject(long roleId) {
        return null;
    }

    @Override
    public List getAllPrivilegesID() {
        return null;
    }

    @Override
    public Module plate2EntityModule(long parentId) {
        // Sort value 17 places this module after the built-in manager modules, whose values run
        // from 1 to 14; parentId is the parent module id.
        return new Module(Inter.getLocText("Mobile_Dev_Binding"), "emb:mobile", "", 17, parentId);
    }

    @Override
    public DaoAccess getDaoAccess() {
        return null;
    }

    @Override
    public void refreshManager() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isSupport() {
        return VT4FR.MOBILE_BI.support();
    }

    private void registerFMobileWebJs() {
        // Files are joined in array order with a newline between them, so fsbase.js comes first in
        // the resulting text and mobiledevbind.js comes last.
        String[] jsPaths = {
                "/com/fr/fs/web/js/fsbase.js",
                "/com/fr/fs/web/js/fsdesign.js",
                "/com/fr/fs/mobile/web/js/mobiledevbind.js"
        };
        // The extra trailing newline makes the joined text end on a line break.
        ResourceCMD.setMobileScript(new StringBuffer().append(Utils.concatFiles(jsPaths,'\n')).append('\n').toString());
    }

    private void registerFMobileWebCss() {
        String[] cssPaths = {
                "/com/fr/fs/web/css/fs.css",
                "/com/fr/fs/web/css/fsdesign.css",
                "/com/fr/fs/mobile/web/css/mobiledevbind.css"
        };
        // The same joining applies to the three style sheets, again in array order.
        ResourceCMD.setMobileCss(new StringBuffer().append(Utils.concatFiles(cssPaths,'\n')).append('\n').toString());
    }
}
