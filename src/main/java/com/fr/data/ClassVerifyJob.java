/*
 * Runs a verification class named by its class name over a report's rows and adds the results as
 * SimpleVerifier entries to a list held in the Calculator. doJob loads the class, then lets the
 * DMLReport found in the Calculator drive ExtractionVerifyJob over the related rows, and each call
 * lands in doJobByColumn. For each row, property expressions are evaluated, copied into the job's
 * matching fields by reflection and exposed under DefinedVerifyJob.PROPERTY_VALUE. A
 * TotalVerifyJob keeps one instance across all rows and gives one result at the end, while any
 * other job is cloned and gives one result per row.
 */
package com.fr.data;

import com.fr.base.FRContext;
import com.fr.base.ReflectionUtils;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.write.DBWritable;
import com.fr.write.DMLReport;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClassVerifyJob extends AbstractClassJob implements VerifyJob {
    /**
     * Built in doJob from the class name and reset on every doJob; while it is null, doJobByColumn
     * returns at once.
     */
    private VerifyJob definedJob = null;

    public ClassVerifyJob() {

    }

    /**
     * 构造函数
     * @param className String
     */
    public ClassVerifyJob(String className) {
        setClassName(className);
    }

    /**
     * 得到消息
     * @return 消息
     */
    public String getMessage() {
        return "";
    }

    /**
     * 获得类型
     * @return int
     */
    public int getType() {
        return SUCCESS;
    }

    /**
     * 执行校验
     * @param c Calculator
     * @throws Exception Exception
     */
    public void doJob(Calculator c) throws Exception {
        // Clearing both first means a failed load cannot fall back on the job from an earlier run.
        definedJob = null;
        fields=null;
        // With a blank class name nothing is loaded and no row is visited.
        if (StringUtils.isBlank(getClassName())) {
            return;
        }
        Object object=null;
        try {
            Class definedJobClass = GeneralUtils.classForName(getClassName());
            object=definedJobClass.newInstance();
            fields=definedJobClass.getDeclaredFields();//保存类的成员变量,后面要通过反射给成员变量赋值的
            // fields is already filled here, but definedJob stays null, so every row is skipped.
            if(!(object instanceof VerifyJob)){
                FRContext.getLogger().error(getClassName()+" is not a VerifyJob");
                return ;
            }
           definedJob = (VerifyJob)object;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        ExtractionVerifyJob executor = new ExtractionVerifyJob();
        // Calculator attributes here are keyed by Class objects, which are loaded on first use and
        // cached in the transient fields.
        DMLReport dmlReport = (DMLReport)c.getAttribute(dmlReportClass == null ? (dmlReportClass = loadClass("com.fr.write.DMLReport")) : dmlReportClass);
        int count = 0;
        if (dmlReport != null) {
            ColumnRow[] relatedColumnRows = getRelatedColumnRows(getPropertyMap());
            // The report is given the related cells and the executor, and count is whatever it
            // returns.
            count = dmlReport.setCurrentColumnRow(relatedColumnRows, (ColumnRow)c.getAttribute(columnRowClass == null ? (columnRowClass = loadClass("com.fr.stable.ColumnRow")) : columnRowClass), c, executor);
        }
        // When the report handled no rows, the job still runs once, as row 0.
        if (count <= 0) {
            executor.run(0, c);
        }


        // The total job has seen every row on one instance; doFinish closes it, and a clone's
        // type, message and column rows become the single result.
        if (definedJob instanceof TotalVerifyJob) {
             ((TotalVerifyJob) definedJob).doFinish(c);
             TotalVerifyJob cloned = (TotalVerifyJob) ((TotalVerifyJob) definedJob).clone();
             SimpleVerifier verifier = new SimpleVerifier(cloned.getType(), cloned.getMessage(), cloned.getColumnRows());
             ((List)c.getAttribute(verifierClass == null ? (verifierClass = loadClass("com.fr.data.Verifier")) : verifierClass)).add(verifier);
        }
    }

    /**
     * 对于结果集中的每一行执行
     * @param row int
     * @throws Exception Exception
     */
    public void doJobByColumn(int row, Calculator calculator) throws Exception {
        if(definedJob==null||fields==null){
            return;
        }

         // Example: with properties {a, b} and a class that declares only field a, a is evaluated,
         // set on the job and put in pm, while b is evaluated with a null field below and only put
         // in pm.
         ListMap pm = new ListMap(getPropertyMap().size());
         Object value=null;
         // getDeclaredFields covers only fields declared in the class itself, so inherited fields
         // are never set by reflection.
         for(int i=0;i<fields.length;i++){
             String fieldName=fields[i].getName();
             if(getPropertyMap().containsKey(fieldName)){
                 value = dealPropertyValue(calculator,getPropertyMap().get(fieldName),fields[i]);
                 ReflectionUtils.setPrivateFieldValue(definedJob,fieldName,value);
                 pm.put(fieldName,value);
             }
         }
         
       //对于表达式进行额外的处理
        Iterator itera = getPropertyMap().entrySet().iterator();
        Map.Entry entry=null;
        while(itera.hasNext()){
            entry=(Map.Entry)itera.next();
            if(!pm.containsKey(entry.getKey())){//只处理那些在类中找不到的成员变量
                value = dealPropertyValue(calculator,entry.getValue(),null);
                pm.put(entry.getKey(),value);
            }
        }

         //将pm压入计算器
        calculator.setAttribute(DefinedVerifyJob.PROPERTY_VALUE, pm);
        // Removing the attribute in finally keeps a failing job from leaving this row's values for
        // later evaluation.
        try {
            if (definedJob instanceof TotalVerifyJob) {
               definedJob.doJob(calculator);
            } else {
                // Each row runs on a fresh clone so results do not share state; the cell names
                // come from the CR_NAME_TAG attribute.
                VerifyJob vj = (VerifyJob) definedJob.clone();
                vj.doJob(calculator);
                SimpleVerifier verifier = new SimpleVerifier(vj.getType(), vj.getMessage(), getRelatedColumnRowNames(calculator));
                ((List)calculator.getAttribute(verifierClass == null ? (verifierClass = loadClass("com.fr.data.Verifier")) : verifierClass)).add(verifier);
            }
        } finally {
            calculator.removeAttribute(DefinedVerifyJob.PROPERTY_VALUE);
        }
    }

    private String[] getRelatedColumnRowNames(Calculator c) throws Exception {
        return (String[])c.getAttribute(CR_NAME_TAG);
    }

    /**
     * 覆盖equals
     * @param from Object
     * @return 是否相等
     */
    public boolean equals(Object from) {
        return from instanceof ClassVerifyJob && super.equals(from);
    }

    /**
     * Only the class name and a cloned property map are copied, so the copy has no loaded job or
     * fields until doJob runs on it.
     */
    public Object clone() throws CloneNotSupportedException{
        ClassVerifyJob result = new ClassVerifyJob();
        result.setClassName(className);
        result.setPropertyMap((ListMap)(propertyMap.clone()));
        return result;
    }

    /**
     * Adapts DBWritable.Action so the report's per-row callback reaches doJobByColumn on the
     * enclosing instance.
     */
    public class ExtractionVerifyJob implements DBWritable.Action {
        public void run(int row, Calculator c) throws Exception {
            ClassVerifyJob.this.doJobByColumn(row, c);
        }
    }

    private transient Class dmlReportClass;
    private transient Class columnRowClass;
    private transient Class verifierClass;
    /**
     * A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(String className) {
	    try {
		    return Class.forName(className);
	    } catch (ClassNotFoundException e) {
		    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	    }
    }
}
