package com.fr.data.impl.sap;

/**
 * One function found in a SAP system: number, name, group, application and description.
 */
public class SAPFunction {
    /**
     * This is a plain holder: every field starts null, and nothing here checks or converts a
     * value.
     */
    private String nO;
    private String name;
    private String group;
    private String application;
    private String description;

    public String getNO() {
        return nO;
    }

    public void setNO(String nO) {
        this.nO = nO;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
