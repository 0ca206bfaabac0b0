package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * Result of a verification, one per checked row or per total job.
 */
public interface Verifier extends XMLable {
    /**
     * 表体的校验函数
     * @param c Calculator
     * @throws Exception Exception
     */
    void execute(Calculator c) throws Exception;

    /**
     * 0.校验通过或者执行 1.校验失败的错误 2.校验失败的警告
     * @return 类型
     */
    public int getType();

    /**
     * 校验失败的描述信息，比如“在查询报表之前不能进行校验。”
     * @return 校验失败的描述信息
     */
    public String getMessage();

    /**
     * 所关联的字格名
     * @return 所关联的字格名
     */
    public String[] getColumnRows();
}
