package com.fr.web.core.service;

/**
 * The engine's timer service (op=fr_timer): the commands of the server's timed tasks.
 */
public class TimerService extends CommandService {

    public String actionOP() {
        return "fr_timer";
    }
}
