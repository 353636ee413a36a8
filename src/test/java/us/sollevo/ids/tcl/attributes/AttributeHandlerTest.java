/*
 * Tests AttributeHandler against one chip document that holds a block, section, reg, field, mem,
 * indirect_reg and an unnamed reg. Attributes are read per object type, and config values come
 * from an ancestor.
 */
package us.sollevo.ids.tcl.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Before;
import org.junit.Test;

import us.sollevo.ids.tcl.ObjectMapHandler;
import us.sollevo.ids.tcl.core.IdsTemplate;

public class AttributeHandlerTest {

    private ObjectMapHandler objs;
    private AttributeHandler handler;

    @Before
    public void setUp() throws Exception {
        // The reg at the end has no name, and it is used to check the null result for name.
        Document dom = DocumentHelper.parseText("<chip name=\"soc\"><config><bus>apb</bus></config>"
                + "<block name=\"my blk-1\" size=\"4k\"><doc>Block doc</doc>"
                + "<section name=\"grp\" offset=\"0x10\"><doc>Group</doc>"
                + "<reg name=\"ctrl\" offset=\"4\" color=\"red\"><doc>Control</doc>"
                + "<field name=\"en\" offset=\"7:4\"><sw>rw</sw><hw>ro</hw><default>3</default><doc>Enable</doc></field></reg></section>"
                + "<mem name=\"ram\" count=\"64\"><reg name=\"w\"><field name=\"d\" offset=\"15-0\"><default>0</default></field></reg></mem>"
                + "<indirect_reg name=\"IND\" offset=\"0x8\"><indirect_doc>Indirect one</indirect_doc></indirect_reg>"
                + "<reg offset=\"0xC\"/>"
                + "</block></chip>");
        objs = new ObjectMapHandler(dom);
        handler = new AttributeHandler(dom, objs);
    }

    /**
     * Looks up an object by XPath through ObjectMapHandler and reads one attribute from it.
     */
    private String value(String xpath, String attribute) {
        return handler.getAttributeValueForObject(objs.getObjByXPath(xpath), attribute);
    }

    @Test
    public void attributesPerObjectType() {
        assertEquals("my blk-1", value("//block", "name"));
        assertEquals("4k", value("//block", "size"));
        assertEquals("1", value("//block", "offset"));
        // external defaults to "false" when the block has no such attribute.
        assertEquals("false", value("//block", "external"));
        assertEquals("Block doc", value("//block", "doc"));
        assertEquals("0x10", value("//section", "offset"));
        assertEquals("Group", value("//section", "doc"));
        assertEquals("4", value("//section/reg", "offset"));
        assertEquals("Control", value("//section/reg", "doc"));
        // Any extra XML attribute such as color is readable, while an unknown name gives null.
        assertEquals("red", value("//section/reg", "color"));
        assertNull(value("//section/reg", "color2"));

        String field = "//field[@name='en']";
        // From "7:4", high_offset is 7 and low_offset is 4, so size is 7 - 4 + 1 = 4.
        assertEquals("7:4", value(field, "bits"));
        assertEquals("7", value(field, "high_offset"));
        assertEquals("4", value(field, "low_offset"));
        assertEquals("4", value(field, "size"));
        assertEquals("rw", value(field, "sw"));
        assertEquals("ro", value(field, "hw"));
        assertEquals("3", value(field, "default"));
        assertEquals("Enable", value(field, "doc"));

        // The mem's width comes from its field "15-0" (16 bits), depth comes from count, and
        // default_value comes from the field default. size is null for a mem.
        assertEquals("16", value("//mem", "width"));
        assertEquals("64", value("//mem", "depth"));
        assertEquals("0", value("//mem", "default_value"));
        assertNull(value("//mem", "size"));

        // An indirect_reg takes its doc from indirect_doc.
        assertEquals("Indirect one", value("//indirect_reg", "doc"));
        assertNull(value("//reg[not(@name)]", "name"));
    }

    @Test
    public void configOfAncestor() {
        IdsTemplate field = objs.getObjByXPath("//field");
        // The field finds bus in the chip's config. A missing key gives "", not the null that
        // attribute lookups give.
        assertEquals("apb", AttributeHandler.getConfValueForObject(field, "bus"));
        assertEquals("", AttributeHandler.getConfValueForObject(field, "nothing"));
    }
}
