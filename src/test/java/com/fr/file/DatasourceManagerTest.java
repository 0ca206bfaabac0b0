package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.data.impl.JDBCDatabaseConnection;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

/**
 * A connection is saved to datasource.xml in the env's resources and read back.
 */
public class DatasourceManagerTest {

    @Test
    public void connectionIsSavedToDatasourceXmlAndReadBack() throws Exception {
        File home = Files.createTempDirectory("dsenv").toFile();
        FRContext.setCurrentEnv(new FolderEnv(home.getPath()));
        JDBCDatabaseConnection conn = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver",
                "jdbc:hsqldb:mem:dsm", "SA", "");
        DatasourceManager dm = DatasourceManager.getInstance();
        // A fresh env holds no connections yet.
        assertNull(dm.getConnection("local"));
        dm.putConnection("local", conn);
        dm.putConnection("remote", new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver",
                "jdbc:hsqldb:hsql://127.0.0.1/none", "app", "s3cret"));
        assertTrue(FRContext.getCurrentEnv().writeResource(dm));

        // The file is written under resources in the env's home.
        File xml = new File(home, "resources/datasource.xml");
        assertTrue(xml.isFile());
        String text = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        assertTrue(text.contains("jdbc:hsqldb:mem:dsm"));
        assertFalse(text.contains("s3cret"));   // passwords are stored encoded

        // a new env over the same folder drops the cached manager, which reads the file again
        FRContext.setCurrentEnv(new FolderEnv(home.getPath()));
        DatasourceManager reread = DatasourceManager.getInstance();
        assertNotSame(dm, reread);
        // The reread connection is a new object, so it must equal the original by value.
        assertEquals(conn, reread.getConnection("local"));
        assertEquals("local", reread.getConnectionNameIterator().next());
        // Throws if the connection read back cannot reach the database.
        reread.getConnection("local").testConnection();
        // The password comes back decoded on reading.
        assertEquals("s3cret", ((JDBCDatabaseConnection) reread.getConnection("remote")).getPassword());
    }
}
