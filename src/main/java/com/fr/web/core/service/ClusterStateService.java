package com.fr.web.core.service;

/**
 * The engine's cluster state service (op=fr_cluster_state): the commands over the state of the server in a cluster.
 */
public class ClusterStateService extends CommandService {

    public String actionOP() {
        return "fr_cluster_state";
    }

    protected com.fr.web.core.ActionNoSessionCMD[] noSessionCMDs() {
        // A new array and a new action on every call, unlike the shared arrays of the other
        // services.
        return new com.fr.web.core.ActionNoSessionCMD[]{new com.fr.web.core.action.ClusterTestAction()};
    }
}
