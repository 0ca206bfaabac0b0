/*
 * Reads a form template for a report-flow process and binds one table data per multi-field
 * parameter to the process's system ID. createForm loads the template and asks the process
 * operator for every multi-field parameter of that path. It stores a MultiFieldTableData under
 * each field name, tied to the FR_SYSTEM_ID parameter value.
 */
package com.fr.web.weblet;

import com.fr.base.BaseFactory;
import com.fr.base.FRContext;
import com.fr.base.MultiFieldParameter;
import com.fr.data.impl.MultiFieldTableData;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.general.FRLogManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表服务器的数据填报(报表流)
 */
public class ProcessFormlet extends ParameterFormlet{

    // 流程系统ID的参数名
    private static String SYSTEMOFPROCESS_AUTOINCPARANAME = "FR_SYSTEM_ID";

    public ProcessFormlet(String path) {
        super(path);
    }

    public ProcessFormlet(String path, Map parameterMap) {
        super(path, parameterMap);
    }
    
    /**
     * 创建表单
     * @param request 请求
     * @throws Exception 读取模板失败时抛出
     */
    protected Form createForm(HttpServletRequest request) throws Exception{
        try{
            FRLogManager.declareResourceReadStart(tplPath);
            try{
                Form form = FormIO.readForm(FRContext.getCurrentEnv(), this.tplPath);

                MultiFieldParameter[] paras = BaseFactory.getProcessOperator().getAllMultiFieldParas(tplPath);
                // The system ID must be in the parameter map as a Number; if it is absent, the
                // unboxing throws and the failure is rewrapped like any read error.
                int systemid = ((Number)this.parameterMap.get(SYSTEMOFPROCESS_AUTOINCPARANAME)).intValue();
                for (int i = 0, len = paras.length; i < len; i++) {
                  	// Every table data gets the same parameter name and ID, e.g. systemid 7 ties
                  	// each multi-field table to system ID 7.
                  	form.putTableData(paras[i].getFieldName(), new MultiFieldTableData(paras[i], SYSTEMOFPROCESS_AUTOINCPARANAME, systemid));
                }
                return form;
            } catch (Exception e) {
                throw FRLogManager.createLogPackedException(e);
            } finally{
                FRLogManager.declareResourceReadEnd();
            }
        }catch (Exception e){
            throw new Exception(e.getMessage(), e);
        }
    }
}
