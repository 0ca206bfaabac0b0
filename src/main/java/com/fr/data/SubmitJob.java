package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A job run when rows are submitted.
 */
public interface SubmitJob extends XMLable {

    /**
     * Element name under which submit jobs are written.
     */
    public static final String XML_TAG = "SubmitJob";

    /**
     * Any exception ends the job and goes to the caller.
     */
    void doJob(Calculator calculator) throws Exception;
}
