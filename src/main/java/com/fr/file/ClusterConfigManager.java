package com.fr.file;

import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The servers of the cluster this server belongs to, kept in cluster.xml: each service by name, which
 * one is this server (if named), which one holds the shared state, and whether state is shared.
 */
public class ClusterConfigManager extends XMLFileManager {
    private static final String XML_TAG = "ClusterConfigManager";
    /**
     * Null until first use and again after a change of environment.
     */
    private static ClusterConfigManager clusterConfigManager = null;

    private boolean useShare = false;
    private String selfServiceName = null;
    private String mainServiceName = null;
    /**
     * LinkedHashMap keeps the file's order, which getServices returns and resolveMainServices uses
     * to pick the first service.
     */
    private Map services = new LinkedHashMap();

    static {
        // On a change of environment the instance is dropped, so the next getInstance reads that
        // environment's cluster.xml.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ClusterConfigManager.envChanged();
            }
        });
    }

    private ClusterConfigManager() {
    }

    public static synchronized ClusterConfigManager getInstance() {
        if (clusterConfigManager == null) {
            clusterConfigManager = new ClusterConfigManager();
            clusterConfigManager.readXMLFile();
        }
        return clusterConfigManager;
    }

    private static synchronized void envChanged() {
        clusterConfigManager = null;
    }

    public String fileName() {
        return "cluster.xml";
    }

    /**
     * Whether the servers share the results of templates (asking the main service who holds them).
     */
    public boolean isUseShare() {
        return useShare;
    }

    /**
     * The service of a name, null if the cluster has none.
     */
    public ClusterService getService(String serviceName) {
        // A null name gives null without a lookup.
        return serviceName == null ? null : (ClusterService) services.get(serviceName);
    }

    /**
     * All services of the cluster, in the order of the file.
     */
    public ClusterService[] getServices() {
        return (ClusterService[]) services.values().toArray(new ClusterService[services.size()]);
    }

    /**
     * This server's service as the settings name it, null if they don't.
     */
    public ClusterService resolveSelfServices() {
        return getService(selfServiceName);
    }

    /**
     * This server's service found by address: the service on the port whose IP is the given one or
     * another address of this machine (loopback included).
     */
    public ClusterService resolveSelfServicesByIPAndPort(String ip, String port) {
        // The first match in file order wins.
        Iterator it = services.values().iterator();
        while (it.hasNext()) {
            ClusterService service = (ClusterService) it.next();
            // Ports are compared as text, so "8080" and "08080" differ; the address lookup runs
            // only when the IP text is not equal.
            if (port != null && port.equals(service.getPort())
                    && (service.getIp().equals(ip) || isLocalAddress(service.getIp()))) {
                return service;
            }
        }
        return null;
    }

    /**
     * The service that holds the shared state: the one the settings name, else the first one.
     */
    public ClusterService resolveMainServices() {
        if (mainServiceName != null) {
            // A named main service that is missing gives null; it does not fall back to the first
            // service.
            return getService(mainServiceName);
        }
        Iterator it = services.values().iterator();
        return it.hasNext() ? (ClusterService) it.next() : null;
    }

    private static boolean isLocalAddress(String ip) {
        try {
            // A host name is resolved too; any failure, such as an unknown host, counts as not
            // local.
            InetAddress address = InetAddress.getByName(ip);
            return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public void readXML(XMLableReader reader) {
        // useShare, self and main are attributes of the root element; each Service is a child.
        if (reader.isAttr()) {
            useShare = reader.getAttrAsBoolean("useShare", false);
            selfServiceName = reader.getAttrAsString("self", null);
            mainServiceName = reader.getAttrAsString("main", null);
        } else if (reader.isChildNode() && "Service".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            // A Service without a name is skipped; a repeated name replaces the earlier value but
            // keeps its first position.
            if (name != null) {
                services.put(name, new ClusterService(name, reader.getAttrAsString("ip", "127.0.0.1"),
                        reader.getAttrAsString("port", "8080"), reader.getAttrAsString("webAppName", "WebReport")));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // self and main are left out when null, so reading the file back gives null again.
        writer.startTAG(XML_TAG).attr("useShare", useShare);
        if (selfServiceName != null) {
            writer.attr("self", selfServiceName);
        }
        if (mainServiceName != null) {
            writer.attr("main", mainServiceName);
        }
        Iterator it = services.values().iterator();
        while (it.hasNext()) {
            ClusterService service = (ClusterService) it.next();
            writer.startTAG("Service").attr("name", service.getServiceName()).attr("ip", service.getIp())
                    .attr("port", service.getPort()).attr("webAppName", service.getWebAppName()).end();
        }
        writer.end();
    }
}
