package com.fr.web.core.service;

/**
 * The engine service (op=fr_engine): the commands of the engine itself.
 */
public class EngineService extends CommandService {

    /**
     * This class only names the op. It adds no command list of its own here.
     */
    public String actionOP() {
        return "fr_engine";
    }
}
