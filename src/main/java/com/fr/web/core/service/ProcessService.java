package com.fr.web.core.service;

/**
 * The engine's process service (op=fr_process): the commands of the process (workflow) forms.
 */
public class ProcessService extends CommandService {

    /**
     * This class only names the op. It adds no command list of its own here.
     */
    public String actionOP() {
        return "fr_process";
    }
}
