package com.fr.schedule.output;

import java.io.File;

/**
 * What a schedule task does with the files its run produced: mail them, upload them, print
 * them, hand them to a class.
 */
public interface OutputFileAction {

    /**
     * The files of the run that this action deals with.
     */
    public File[] getFilesToDealWith(File[] files);

    /**
     * Deals with the files.
     */
    public void doFileAction(File[] files) throws Exception;
}
