package com.fr.file;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvProvider;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;

import java.io.InputStream;

/**
 * A settings manager kept as one XML file in the server's resources folder.
 */
public abstract class XMLFileManager implements XMLReadable, XMLWriter {
    /**
     * The sub folder of the environment's folder that holds the settings files.
     */
    public static final String RESOURCES = "resources";

    /**
     * The name of the file in the resources folder.
     */
    public abstract String fileName();

    /**
     * Reads the manager's file from the current environment; returns false when there is no
     * environment or no file (the manager then stays as it is).
     */
    public boolean readXMLFile() {
        EnvProvider env = GeneralContext.getEnvProvider();
        if (env == null) {
            return false;
        }
        // Kept outside the try so finally can close the stream whatever happens.
        InputStream in = null;
        try {
            in = env.readBean(fileName(), RESOURCES);
            // A null stream means the environment has no such file.
            if (in == null) {
                return false;
            }
            XMLTools.readInputStreamXML(this, in);
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            if (in != null) {
                try {
                    // A failure to close is ignored; the content has already been read.
                    in.close();
                } catch (Exception e) {
                    // already read
                }
            }
        }
    }
}
