package com.fr.process;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.fs.FSConfig;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

/**
 * A process definition is cached, kept as a file of the home and read back.
 */
public class ProcessDefineCacheTest {

    @Test
    public void processIsCachedAndRead() throws Exception {
        File home = Files.createTempDirectory("prochome").toFile();
        // A fresh temporary home, so processes/leave.xml is written there and nothing from another
        // run is read.
        FRContext.setCurrentEnv(new FolderEnv(home.getPath()));
        // Released before and after, so FSConfig state tied to another home is neither used here
        // nor carried into later tests.
        FSConfig.release();
        try {
            ProcessDefineCache cache = ProcessDefineCache.getInstance();
            cache.addProcessOB(new ProcessOB("leave", null, "ask for leave"));
            ProcessOB read = cache.getProcess("leave");
            assertEquals("ask for leave", read.getDescription());
            // The id is assigned when the process is added. The lookup of -1 at the end finds
            // nothing.
            assertTrue(read.getId() >= 0);
            assertSame(read, cache.getProcessByID(read.getId()));
            assertTrue(new File(home, "processes/leave.xml").isFile());
            assertNull(cache.getProcess("none"));
            assertNull(cache.getProcessByID(-1));
            cache.removeProcess("leave");
            assertNull(cache.getProcess("leave"));
            assertFalse(new File(home, "processes/leave.xml").exists());
        } finally {
            FSConfig.release();
        }
    }
}
