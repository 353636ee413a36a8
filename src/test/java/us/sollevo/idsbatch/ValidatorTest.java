/*
 * Covers schema validation of xrsl register maps and of IP-XACT components for a given version,
 * plus static helpers. The helpers turn size strings into address-bit counts and check how those
 * counts nest. Validation returns a boolean, and schema errors are printed to stdout with an
 * ERROR-L prefix.
 */
package us.sollevo.idsbatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class ValidatorTest {

    private final Validator validator = new Validator();

    /**
     * The first %s is the namespace; the second is inserted into the field after its access
     * element.
     */
    private static final String COMPONENT = "<c:component xmlns:c=\"%s\"><c:vendor>acme</c:vendor><c:name>uart</c:name>"
            + "<c:memoryMaps><c:memoryMap><c:name>map</c:name><c:addressBlock><c:name>regs</c:name><c:baseAddress>0</c:baseAddress>"
            + "<c:register><c:name>ctrl</c:name><c:addressOffset>0x0</c:addressOffset><c:size>32</c:size>"
            + "<c:field><c:name>en</c:name><c:bitOffset>0</c:bitOffset><c:bitWidth>1</c:bitWidth><c:access>read-write</c:access>%s</c:field>"
            + "</c:register></c:addressBlock></c:memoryMap></c:memoryMaps></c:component>";

    private static Document doc(String xml) throws Exception {
        return DocumentHelper.parseText(xml);
    }

    @Test
    public void schemas() throws Exception {
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // One document uses every nesting level: system, board, chip, block, section, reg and
            // field, plus config with an arbitrary child, inline markup in doc, mem, indirect
            // registers and a ref.
            assertTrue(validator.checkXRSL(doc("<system name=\"s\"><board name=\"b\"><chip name=\"c\" size=\"1M\"><config><x>1</x></config>"
                    + "<block name=\"k\"><section name=\"g\"><reg name=\"r\" color=\"red\"><field name=\"f\" offset=\"7:0\"><doc>d <b>bold</b></doc>"
                    + "<default>0</default><sw>rw</sw><hw>ro</hw></field></reg></section><mem name=\"m\" count=\"4\"/>"
                    + "<indirect_reg name=\"i\"><indirect_field name=\"j\"><indirect_sw>rw</indirect_sw></indirect_field></indirect_reg>"
                    + "<ref orig_path=\"a.docx\" xrsl_path=\".ids/a.xrsl\"/></block></chip></board></system>"), "xrsl.xsd"));
            // A reg without a name fails, and the schema message names the missing attribute.
            assertFalse(validator.checkXRSL(doc("<block name=\"k\"><reg offset=\"0\"/></block>"), "xrsl.xsd"));
            assertTrue(out.toString(), out.toString().contains("ERROR-L: : Attribute 'name' must appear on element 'reg'."));

            String spirit = "http://www.spiritconsortium.org/XMLSchema/SPIRIT/1.5";
            String ipxact = "http://www.accellera.org/XMLSchema/IPXACT/1685-2014";
            String resets = "<c:resets><c:reset><c:value>0</c:value></c:reset></c:resets>";
            // Version "1.5" accepts the plain field but rejects one holding <bits/>, which "1.4"
            // accepts.
            assertTrue(validator.validateIPXACT(doc(String.format(COMPONENT, spirit, "")), "1.5"));
            assertFalse(validator.validateIPXACT(doc(String.format(COMPONENT, spirit, "<c:bits/>")), "1.5"));
            assertTrue(validator.validateIPXACT(doc(String.format(COMPONENT, ipxact, resets)), "2014"));
            // Field resets pass for "2014" only under the 1685-2014 namespace; the same markup
            // under the 1.5 namespace fails.
            assertFalse(validator.validateIPXACT(doc(String.format(COMPONENT, spirit, resets)), "2014"));
            assertTrue(validator.validateIPXACT(doc(String.format(COMPONENT, spirit, "<c:bits/>")), "1.4"));
        } finally {
            System.setOut(oldOut);
        }
    }

    @Test
    public void addressBits() {
        // 4k is 4096 = 2^12, giving 12. "1", an empty string and 3000 (not a power of two) all
        // give -1.
        assertEquals(12, Validator.getBlockAddrBits("4k"));
        assertEquals(-1, Validator.getBlockAddrBits("1"));
        assertEquals(-1, Validator.getBlockAddrBits(""));
        assertEquals(-1, Validator.getBlockAddrBits("3000"));
        assertEquals(20, Validator.getChipAddrBits("1M"));
        // A blank chip size gives 0 rather than -1, and 0 is accepted later as a chip with no
        // size.
        assertEquals(0, Validator.getChipAddrBits(" "));
        // 'h100000 is 1048576 = 2^20; a parameter gives -1.
        assertEquals(20, Validator.getBoardAddrBits("'h100000"));
        assertEquals(-1, Validator.getBoardAddrBits("$size"));

        // With the last argument fixed at 8, the pair 20 and 12 passes, a zero first value passes,
        // and 10 below 12 fails. A second value of 6 fails, and so does -1 from a failed parse.
        assertTrue(Validator.checkSizeData(20, 12, 8));
        assertTrue(Validator.checkSizeData(0, 12, 8));
        assertFalse(Validator.checkSizeData(10, 12, 8));
        assertFalse(Validator.checkSizeData(20, 6, 8));
        assertFalse(Validator.checkSizeData(20, -1, 8));
    }
}
