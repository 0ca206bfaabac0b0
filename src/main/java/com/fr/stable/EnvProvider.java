package com.fr.stable;

import com.fr.file.XMLFileManager;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The working environment seen as a folder: its path, the files under it (templates under
 * "reportlets", settings under "resources") and the settings files the managers keep there.
 */
public interface EnvProvider {

    /**
     * The absolute path of the environment's folder.
     */
    public String getPath();

    /**
     * The path of the web application folder that holds the environment's folder.
     */
    public String getWebReportPath();

    /**
     * Whether the environment is deployed packed (e.g. from a war) and so can't be written freely.
     */
    public boolean isPackDeploy();

    /**
     * Opens the file name in the sub folder path (e.g. "resources") for reading; returns null if
     * there is no such file.
     */
    public InputStream readBean(String name, String path) throws Exception;

    /**
     * Opens the file name in the sub folder path for writing, creating it and its folders as
     * needed. The caller closes the stream.
     */
    public OutputStream writeBean(String name, String path) throws Exception;

    /**
     * Writes a manager's settings to its file in the resources folder; returns whether it was
     * written.
     */
    public boolean writeResource(XMLFileManager mgr) throws Exception;

    /**
     * Creates the empty file at the path relative to the environment's folder; returns whether
     * it was created.
     */
    public boolean createFile(String filePath) throws Exception;

    /**
     * Creates the folder at the path relative to the environment's folder, with its parents;
     * returns whether it exists afterwards.
     */
    public boolean createFolder(String folderPath) throws Exception;

    /**
     * Whether the template at the path relative to the "reportlets" folder exists.
     */
    public boolean isTemplateExist(String reportPath) throws Exception;
}
