package com.fr.stable.bridge;

import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * StableFactory's registries, which the modules fill at start and the XML readers, weblets and
 * pages read from.
 */
public class StableFactoryTest {

    public static class Proto implements XMLable {
        public int size;

        public Proto() {
        }

        public Proto(int size) {
            this.size = size;
        }

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    @Test
    public void xmlPrototypesAreHandedOutAsClones() {
        Proto proto = new Proto(3);
        StableFactory.registerXMLDescription("TestProto", proto);
        Object made = StableFactory.createXmlObject("TestProto");
        assertNotSame(proto, made);
        assertEquals(3, ((Proto) made).size);
        try {
            StableFactory.createXmlObject("NoSuchTag");
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Class not found : NoSuchTag", expected.getMessage());
        }
    }

    @Test
    public void classesAreCreatedWithMatchingConstructors() {
        StableFactory.registerObDescription("TestOb", Proto.class);
        assertEquals(0, ((Proto) StableFactory.createNewObject("TestOb")).size);
        // a boxed argument matches the primitive parameter
        assertEquals(7, ((Proto) StableFactory.createNewObject("TestOb", new Object[]{new Integer(7)})).size);
        try {
            StableFactory.createNewObject("TestOb", new Object[]{"no such constructor"});
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Class not found : TestOb", expected.getMessage());
        }
        StableFactory.registerObDescription("NoDefault", FU.class);
        assertNull(StableFactory.createNewObject("NoDefault"));
        assertNull(StableFactory.createWeblet("NoSuchWeblet", new Object[]{"a"}));
    }

    @Test
    public void clientFilesKeepOrderAndDropRepeats() {
        StableFactory.registerCssFiles4WebClient(new String[]{"/b.css", "/a.css"});
        StableFactory.registerCssFiles4WebClient(new String[]{"/a.css", "/c.css"});
        String[] files = StableFactory.getCssFiles4WebClient();
        int b = java.util.Arrays.asList(files).indexOf("/b.css");
        assertEquals("/a.css", files[b + 1]);
        assertEquals("/c.css", files[b + 2]);
        assertEquals(b + 3, files.length);
        assertNotSame(files, StableFactory.getCssFiles4WebClient());
    }
}
