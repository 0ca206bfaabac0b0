package com.fr.file;

/**
 * One server of a cluster: its name and the address (IP, port, web application) it is reached at.
 */
public class ClusterService {
    private String serviceName;
    private String ip;
    private String port;
    private String webAppName;

    /**
     * The values are kept as given: nothing is checked or trimmed, and the port stays text.
     */
    public ClusterService(String serviceName, String ip, String port, String webAppName) {
        this.serviceName = serviceName;
        this.ip = ip;
        this.port = port;
        this.webAppName = webAppName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getWebAppName() {
        return webAppName;
    }
}
