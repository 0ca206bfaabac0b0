/*
 * Custom-job counterpart of the class-based jobs, where both the whole-run method and the per-row
 * method do nothing.
 */
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.write.DBWritable;

public class SimpleClassJob extends AbstractClassJob implements CustomJob {
    private CustomJob definedJob = null;

    public SimpleClassJob() {

    }

    /**
     * 构造函数
     * @param className String
     */
    public SimpleClassJob(String className) {
        setClassName(className);
    }
    public void doJob(Calculator c) throws Exception{

    }

    /**
     * 对于结果集中的每一行执行
     * @param row 当前行
     * @throws Exception 抛出
     */
    public void doJobByColumn(int row, Calculator c) throws Exception {

    }

    /**
     * Adapts DBWritable.Action so each row callback reaches doJobByColumn on the enclosing
     * instance, which does nothing here.
     */
    public class ExtractionSimpleJob implements DBWritable.Action {
        public void run(int row, Calculator c) throws Exception {
            SimpleClassJob.this.doJobByColumn(row, c);
        }
    }
}
