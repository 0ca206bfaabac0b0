/*
 * Names the module to start for form requests by loading the form module class once, caching it in
 * a static field and returning its name; a missing class surfaces as NoClassDefFoundError.
 */
package com.fr.web.weblet;

import com.fr.web.BaseServlet;

/**
 * 处理数据填报模板请求
 */
public class FormServlet extends BaseServlet {

    static Class formModuleClass;

    public FormServlet(){
    }
    
    public String moduleToStart(){
        Class clazz = formModuleClass == null ?
                	(formModuleClass=loadClass("com.fr.form.module.FormModule")) :
        			formModuleClass;
        return clazz.getName();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }
}
