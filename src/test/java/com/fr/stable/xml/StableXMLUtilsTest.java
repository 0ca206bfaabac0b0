package com.fr.stable.xml;

import com.fr.base.Parameter;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import static org.junit.Assert.*;

/**
 * StableXMLUtils and XMLVersion over the XML writer and reader: parameters written are read back
 * by their tags, attribute text is encoded, and a document's version gates the compatibility
 * checks.
 */
public class StableXMLUtilsTest {

    @Test
    public void parametersAreWrittenAndReadBackByTheirTags() {
        StableFactory.registerXMLDescription("Parameter", new Parameter());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        StableXMLUtils.writeParameters(writer, new ParameterProvider[]{
                new Parameter("area", "north & <south>"), null, new Parameter("year", new Integer(2013))});
        writer.close();

        XMLableReader reader = XMLableReader.createXMLableReader(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("Parameters", reader.getTagName());
        ParameterProvider[] read = StableXMLUtils.readParameters(reader);
        assertEquals(2, read.length);
        assertEquals("area", read[0].getName());
        assertEquals("north & <south>", read[0].getValue());
        assertEquals("year", read[1].getName());
        assertEquals(new Integer(2013), read[1].getValue());

        out.reset();
        writer = XMLPrintWriter.create(out);
        StableXMLUtils.writeParameters(writer, null);
        writer.close();
        reader = XMLableReader.createXMLableReader(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(0, StableXMLUtils.readParameters(reader).length);
        assertEquals("a&amp;b&lt;c&gt;", StableXMLUtils.xmlAttrEncode("a&b<c>"));
    }

    @Test
    public void versionGatesTheCompatibilityChecks() {
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(
                "<WorkBook xmlVersion=\"20110221\"><Report/></WorkBook>"));
        XMLVersion version = reader.getXMLVersion();
        assertTrue(version.isAfterUNIT_REFECT_XML_VERSION());
        assertTrue(version.isAfterREPORT_REFECT_FOR65_4_XML_VERSION());
        assertFalse(version.isAfterREMOVE_COLUMN_ROW_FROM_FLOATELEMENT());

        XMLVersion marked = new XMLVersion();
        marked.setXmlVersionByString("FR_XML_CDATA_WEBLOGIC_BUG");
        assertTrue(marked.isAfterCPT_XML_Version());
        assertFalse(marked.isAfterEM_CODE_XML_VERSION());
        assertFalse(new XMLVersion().isAfterCPT_XML_Version());

        java.io.StringWriter text = new java.io.StringWriter();
        marked.writeXMLVersion(new java.io.PrintWriter(text, true));
        assertEquals("<XMLVersion>" + XMLVersion.current_version + "</XMLVersion>", text.toString());
        marked.setXmlVersion(XMLVersion.current_version);
        assertTrue(marked.isAfterPRIVILGE_FOR7_0_5_XML_VERSION());
    }
}
