package com.fr.web.core.service;

/**
 * The engine's content service (op=fr_content): the commands that write the content of a session.
 */
public class ContentService extends CommandService {

    public String actionOP() {
        return "fr_content";
    }
}
