package com.fr.web.core.service;

/**
 * The engine's export service (op=export): the commands that export a session's book.
 */
public class ExportService extends CommandService {

    public String actionOP() {
        return "export";
    }
}
