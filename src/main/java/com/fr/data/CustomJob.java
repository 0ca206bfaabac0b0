package com.fr.data;

import com.fr.script.Calculator;

/**
 * A user-written job named by class.
 */
public interface CustomJob {

    /**
     * Any exception goes to the caller.
     */
    void doJob(Calculator calculator) throws Exception;
}
