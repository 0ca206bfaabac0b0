package com.fr.process.pdl.io;

import com.fr.general.GeneralContext;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.EnvProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes process definitions: one XML file each, in the processes folder of the
 * server's home.
 */
public class ProcessIOUtils {
    public static final String PROCESS_FOLDER = "processes";

    private ProcessIOUtils() {
    }

    private static File processFile(String processName) {
        // Separators and ".." are refused so the file stays inside the processes folder. "a/b",
        // "..\x" and even "a..b" are rejected, and so is null.
        if (processName == null || processName.indexOf('/') >= 0 || processName.indexOf('\\') >= 0 || processName.indexOf("..") >= 0) {
            throw new IllegalArgumentException("Not a process name: " + processName);
        }
        EnvProvider env = GeneralContext.getEnvProvider();
        if (env == null) {
            throw new IllegalStateException("No environment to keep processes in.");
        }
        // For example, "leave" gives <home>/processes/leave.xml.
        return new File(new File(env.getPath(), PROCESS_FOLDER), processName + ".xml");
    }

    /**
     * The process of the name, or null when it has no file.
     */
    public static ProcessOB readProcess(String processName) throws Exception {
        File file = processFile(processName);
        // A missing file, or a folder of that name, gives null.
        if (!file.isFile()) {
            return null;
        }
        ProcessOB process = new ProcessOB();
        InputStream in = new FileInputStream(file);
        try {
            XMLTools.readInputStreamXML(process, in);
        } finally {
            in.close();
        }
        return process;
    }

    /**
     * Writes the process's file, and stores its name.
     */
    public static void writeProcess(ProcessOB process) throws Exception {
        File file = processFile(process.getName());
        // The folder is created on the first write.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            process.writeXML(writer);
            writer.flush();
            writer.close();
        } finally {
            out.close();
        }
        // The name is stored only after the file is written, so a failed write stores nothing.
        process.saveIfAbsent();
    }

    public static boolean removeProcessFile(String processName) {
        // This gives false when there is no file. The stored name stays in the database.
        return processFile(processName).delete();
    }
}
