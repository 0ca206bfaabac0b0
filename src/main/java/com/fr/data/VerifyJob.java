/*
 * Contract for a verification step: doJob runs it against a Calculator, and getType and getMessage
 * then report the outcome.
 */
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

public interface VerifyJob extends XMLable {

    public static final String XML_TAG = "VerifyJob";
    /**
     * Name of the Calculator attribute that holds the cell names linked to each per-row result.
     */
    public static final String CR_NAME_TAG = "columnRowNames";

    /**
     * Result codes: passed, failed with an error, or failed with a warning.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;

    void doJob(Calculator c) throws Exception;

    /**
     * 校验失败的描述信息，比如“在提交与查询报表之前不能进行校验。”
     *
     * @return 校验失败的描述信息
     */
    public String getMessage();

    /**
     * 0.校验通过或者执行 1.校验失败的错误 2.校验失败的警告
     *
     * @return 类型
     */
    public int getType();
}
