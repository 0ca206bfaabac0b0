package com.fr.web.platform.module;

/**
 * A page of the server's management platform: its name and where it is (a query of the report
 * servlet, relative to the platform's page).
 */
public class PlatformModule {

    private String name;
    private String src;

    public PlatformModule(String name, String src) {
        this.name = name;
        this.src = src;
    }

    public String getName() {
        return name;
    }

    public String getSrc() {
        return src;
    }
}
