package com.fr.web.core.service;

/**
 * The engine's chart service (op=fr_chart): the chart commands of report sessions.
 */
public class ChartService extends CommandService {

    /**
     * Adds no commands, so both lists stay the empty ones of CommandService.
     */
    public String actionOP() {
        return "fr_chart";
    }
}
