/*
 * Runs a user-named SubmitJob class during submission. doJob instantiates the class, hands an
 * ExtractionSubmitJob to the DML report's setCurrentColumnRow, and runs it once itself at row 0
 * when no positive count comes back. Each run fills the instance's matching declared fields from
 * evaluated properties, places all evaluated properties in the calculator under
 * DefinedSubmitJob.PROPERTY_VALUE, and calls the job. A TotalSubmitJob is then finished.
 * definedJob and fields are reset at the start of each doJob.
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
import java.util.Map;
import java.util.Set;

/**
 * 自定义流水工作.
 */
public class ClassSubmitJob extends AbstractClassJob implements SubmitJob {
	/**
	 * Instance of the user class for the current doJob; null when loading failed.
	 */
	private SubmitJob definedJob = null;
	
	/**
	 * 构造函数.
	 */
	public ClassSubmitJob() {
	}

	/**
	 * 流水工作.
	 * @param className String 类名.
	 */
	public ClassSubmitJob(String className) {
		setClassName(className);
	}

	/**
	 * 流水工作.
	 * @param className String 类名.
	 * @param properties Map 属性.
	 */
	public ClassSubmitJob(String className, ListMap properties) {
		this.className = className;
		this.propertyMap = properties;
	}
	/**
	 * 做流水.
	 *
	 * @param cal    运行环境.
	 * @throws Exception 异常
	 */
	public void doJob(Calculator cal) throws Exception {
		// Reset first, so a failed load leaves no job from an earlier call and doJobByColumn does
		// nothing.
		definedJob = null;
        fields = null;
        if (StringUtils.isBlank(getClassName())) {
            return;
        }
        Object instance = null;
        try {

            //取得类
            Class job = GeneralUtils.classForName(getClassName());
            instance = job.newInstance();
            fields = job.getDeclaredFields();
            // A class that is not a SubmitJob is logged and doJob returns without running
            // anything.
            if (!(instance instanceof SubmitJob)) {
                FRContext.getLogger().error(getClassName() +
                    " is not a SubmitJob");
                return;
            }

            definedJob = (SubmitJob)instance;
        } catch (Exception e) {
            // A load error is logged and execution continues with definedJob null, so the row runs
            // below do nothing.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        ExtractionSubmitJob ejob = new ExtractionSubmitJob();

		DMLReport rep = (DMLReport)cal.getAttribute(DMLReport.class);
		int count = 0;
		if(rep != null){
	            count = rep.setCurrentColumnRow(getRelatedColumnRows(getPropertyMap()), (ColumnRow)cal.getAttribute(ColumnRow.class), cal, ejob);
		}
		// A count of zero or less, including the case with no report, runs the job once at row 0.
		if (count <= 0) {
            ejob.run(0, cal);
		}


		//结束统计操作.
        if (definedJob instanceof TotalSubmitJob) {
        	TotalSubmitJob tj = (TotalSubmitJob)definedJob;
        	tj.doFinish(cal);
        }
	}

    /**
     * 提取式报表又在循环里面.
     */
    public class ExtractionSubmitJob implements DBWritable.Action {
        /**
         *
         * @param r int
         * @param cal Calculator
         * @throws Exception
         */
        public void run(int r, Calculator cal) throws Exception {
            doJobByColumn(r, cal);
        }
    }

	/**
	 * 做一行流水.
	 *
	 * @param r    int     运行到那一行.
	 * @param cal    运行环境.
	 * @throws Exception 异常
	 */
	public void doJobByColumn(int r, Calculator cal) throws Exception {
		// Only fields declared on the user class itself are set, because getDeclaredFields
		// excludes inherited ones.
		if (definedJob != null && fields != null) {
			Map outparams = new ListMap(getPropertyMap().size());
            Object value = null;
            for (int i = 0; i < fields.length; i++) {
            	String name = fields[i].getName();
            	if (!getPropertyMap().containsKey(name)) {
            		continue;
            	}
                Object obj = getPropertyMap().get(name);
            	value = dealPropertyValue(cal, obj, fields[i]);
            	ReflectionUtils.setPrivateFieldValue(definedJob, name, value);
            	outparams.put(name, value);
            }
            //向传值中放入其它没有字段的值.
            Set entry = getPropertyMap().entrySet();
            Iterator it = entry.iterator();
            while (it.hasNext()) {
            	Map.Entry ey = (Map.Entry)it.next();
            	if (!outparams.containsKey(ey.getKey())) {
            		value = dealPropertyValue(cal, ey.getValue(), null);
					outparams.put(ey.getKey(), value);
            	}
            }
            //把值放入环境中.
            cal.setAttribute(DefinedSubmitJob.PROPERTY_VALUE, outparams);
            try {
                definedJob.doJob(cal);
            } finally {
            	// Removed even when the job throws, so the values do not carry over into later
            	// rows.
            	cal.removeAttribute(DefinedSubmitJob.PROPERTY_VALUE);
            }
		}
	}
	
    /**
     * 判断两个流水工作是否相等
     * @param obj Object 另一个工作.
     * @return boolean 相等则返回真.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ClassSubmitJob)) {
            return false;
        }
        return super.equals(obj);
    }

	/**
	 * 克隆.
	 * @return Object
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// A fresh instance with a cloned property map; definedJob and fields start empty instead
		// of being copied.
		ClassSubmitJob job = new ClassSubmitJob();
		job.setClassName(this.className);
		job.setPropertyMap((ListMap)this.propertyMap.clone());
		return job;
	}
}
