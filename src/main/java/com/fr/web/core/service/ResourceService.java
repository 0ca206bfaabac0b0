package com.fr.web.core.service;

/**
 * The engine's resource service (op=fr_resource): the commands over the server's resources.
 */
public class ResourceService extends CommandService {

    public String actionOP() {
        return "fr_resource";
    }
}
