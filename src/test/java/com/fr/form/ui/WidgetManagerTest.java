package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.report.web.button.write.Submit;
import com.fr.stable.xml.XMLPrintWriter;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.*;

public class WidgetManagerTest {

    /**
     * Collects the names in the iterator's order, so the asserted lists check order as well as
     * content.
     */
    private static List names(WidgetManager manager) {
        List names = new ArrayList();
        for (Iterator it = manager.getWidgetConfigNameIterator(); it.hasNext();) {
            names.add(it.next());
        }
        return names;
    }

    /** The manager keeps the widgets it is given, hands back copies, and keeps them across a save. */
    @Test
    public void keepsAndReturnsWidgets() throws Exception {
        File home = Files.createTempDirectory("widgets").toFile();
        new File(home, "resources").mkdirs();
        FRContext.setCurrentEnv(new FolderEnv(home.getPath()));
        WidgetManager manager = WidgetManager.getInstance();
        // The manager is a shared singleton; clearing it keeps configs left by another test out of
        // the asserted name lists.
        manager.clearAllWidgetConfig();

        Submit submit = new Submit();
        submit.setWidgetName("send");
        manager.putWidgetConfig("mySubmit", new WidgetConfig(submit));
        manager.putWidgetConfig("myName", new WidgetConfig(new NameWidget("x")));
        assertEquals(submit, manager.getWidgetConfig("mySubmit").toWidget());
        // Each read gives a new object, so changing a returned config does not change the stored
        // one.
        assertNotSame(manager.getWidgetConfig("mySubmit"), manager.getWidgetConfig("mySubmit"));
        assertEquals(new NameWidget("mySubmit"), WidgetManager.widget2NameWidget(submit));

        assertTrue(manager.renameWidgetConfig("mySubmit", "send"));
        assertFalse(manager.renameWidgetConfig("missing", "other"));
        // Renaming onto a name already in use fails and leaves both entries as they were.
        assertFalse(manager.renameWidgetConfig("send", "myName"));
        // The rename keeps the entry's place: "send" still comes before "myName".
        assertEquals("[send, myName]", names(manager).toString());
        // Putting null under a name removes that entry.
        manager.putWidgetConfig("myName", null);
        assertNull(manager.getWidgetConfig("myName"));

        // saved as XML and read back, the manager (and its file in resources) has the widget
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        manager.writeXML(writer);
        writer.flush();
        writer.close();
        WidgetManager.readInputStream(new ByteArrayInputStream(out.toByteArray()));
        WidgetManager read = WidgetManager.getInstance();
        // readInputStream replaces the singleton, so getInstance must be called again after it;
        // the old reference is a different object.
        assertNotSame(manager, read);
        assertEquals("[send]", names(read).toString());
        assertEquals(submit, read.getWidgetConfig("send").toWidget());
        assertTrue(new File(home, "resources/widgets.xml").exists());
    }
}
