/*
 * Exercises the validator's string checks for names, parameters, offsets, repeats, defaults, enum
 * values, sizes, bit ranges, clock edges and reset settings, along with the shared numeric
 * converter and the helpers that turn brace-coded prose into XML nodes. Each validate method
 * returns an empty string when it accepts its input. Otherwise it returns a message starting
 * "ERROR-B: " that names the bad value. Exact text is compared where the wording is fixed;
 * elsewhere only the prefix and a fragment are checked.
 */
package us.sollevo.idsOoClone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;
import org.junit.Test;

import us.sollevo.commons.SollevoUtils;

public class IDSValidatorTest {

    private final IDSValidator v = new IDSValidator();

    /**
     * Checks only the prefix and that the fragment appears, so wording after the fragment may
     * change without failing these assertions.
     */
    private static void assertError(String msg, String value) {
        assertTrue(msg, msg.startsWith("ERROR-B: ") && msg.contains(value));
    }

    @Test
    public void namesAndNumbers() {
        assertEquals("", v.validateName("reg_1"));
        assertEquals("", v.validateName("$width"));
        // A name made of a single space is reported as empty rather than as a bad pattern.
        assertEquals("ERROR-B: The name must not be empty.", v.validateName(" "));
        assertEquals("ERROR-B: Invalid name 1reg : a name starts with a letter and holds letters, digits, spaces and _ only.", v.validateName("1reg"));
        assertEquals("", v.validateParam("$p[3]"));
        assertEquals("", v.validateParam("p[7:0]"));

        assertEquals("", v.validateOffSet("0x10"));
        // A leading "$" marks a parameter and is accepted without a numeric check, as it is for
        // defaults and sizes; enum values reject it.
        assertEquals("", v.validateOffSet("$off"));
        assertEquals("ERROR-B: Offset -4 must not be negative.", v.validateOffSet("-4"));
        // Text that does not parse gets "is not a valid number", while a parsed negative gets
        // "must not be negative".
        assertEquals("ERROR-B: Offset 12q is not a valid number.", v.validateOffSet("12q"));
        assertError(v.validateRepeat("-1"), "Repeat -1 must not");
        assertError(v.validateRepeat("x"), "Repeat x is not");
        assertEquals("", v.validateDefault("8'hFF"));
        assertEquals("", v.validateDefault("$d"));
        assertError(v.validateDefault("-1"), "Default value -1 must not");
        assertError(v.validateDefault("zz"), "Default value zz is not");
        assertError(v.validateEnumNumber("$e"), "Enum value $e is not");
        assertError(v.validateEnumNumber("-2"), "Enum value -2 must not");
        assertError(v.validateSizeProperty("-5"), "Size -5 must not");
        // "-x" is reported as not a number, not as negative, so the sign check applies only once
        // the text parses.
        assertError(v.validateSizeProperty("-x"), "Size -x is not");
        assertEquals("", v.validateSizeProperty("$S"));
        // 4k is 4 × 1024 = 4096, which lies inside 0 to 8192.
        assertEquals("", v.validateDefaultIsWithinRange("4k", "0", "8192"));
        // 0x10 is 16 and 'hF is 15, so the default is past the maximum; the message gives the
        // value as written and the bounds in decimal.
        assertEquals("ERROR-B: Default value 0x10 is out of the range 0 to 15.", v.validateDefaultIsWithinRange("0x10", "0", "'hF"));
    }

    @Test
    public void bitRangesAndChoices() {
        // Accepted forms are high:low, high-low and a single bit; non-numeric parts or three parts
        // are rejected.
        assertEquals("", v.validateRegBits("7:0"));
        assertEquals("", v.validateRegBits("15-8"));
        assertEquals("", v.validateRegBits("3"));
        assertError(v.validateRegBits("a:b"), "bit range a:b");
        assertError(v.validateRegBits("1:2:3"), "bit range 1:2:3");
        assertEquals("", v.validateClockEdge("posedge"));
        assertError(v.validateClockEdge("rising"), "clock edge rising");
        assertEquals("", v.validateResetType("async"));
        assertError(v.validateResetType("none"), "reset value none");
        assertEquals("", v.validateResetLevel("low"));
        assertError(v.validateResetLevel("1"), "reset value 1");
        assertEquals("", v.validateRequiredField("x", "Name"));
        assertEquals("ERROR-B: Name is a required field and must not be empty.", v.validateRequiredField("", "Name"));
    }

    @Test
    public void numericForms() {
        // Each pair is an input and its expected decimal string, and an empty string means not
        // convertible. Worked values: 8'hFF is 255, 4'b1010 is 10, 'o17 is 15, 2M is 2 × 1048576,
        // and -0x10 is -16; "'d1A" fails because A is not a decimal digit.
        String[][] cases = { { "16", "16" }, { "0x1F", "31" }, { "'h1F", "31" }, { "8'hFF", "255" }, { "4'b1010", "10" },
                { "'d12", "12" }, { "'o17", "15" }, { "4k", "4096" }, { "2M", "2097152" }, { "-0x10", "-16" },
                { "$param", "" }, { "12q", "" }, { "'d1A", "" } };
        for (String[] c : cases) {
            // The input doubles as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], SollevoUtils.convertToIDSNumericType(c[0]));
        }
    }

    @Test
    public void docCodeToXml() {
        // Three brace groups yield three nodes in order: an enum list from {0:OFF, 1:ON}, a range
        // constraint, and an attribute.
        String code = IDSValidator.extractIDSCodeStringFromText("Mode {0:OFF, 1:ON} range {0 - 0x1F} and {Delay = 5}");
        List<Node> nodes = IDSValidator.convertFieldCodeStringToXML(code);
        assertEquals(3, nodes.size());
        Element list = (Element) nodes.get(0);
        assertEquals("enum", list.attributeValue("type"));
        assertEquals("<list type=\"enum\"><value name=\"OFF\">0</value><value name=\"ON\">1</value></list>", list.asXML());
        // The upper bound 0x1F is stored converted, as 31.
        assertEquals("<constraint><value><min>0</min><max>31</max></value></constraint>", ((Element) nodes.get(1)).asXML());
        Attribute prop = (Attribute) nodes.get(2);
        // The property name comes out lowercased: "Delay" becomes "delay".
        assertEquals("delay", prop.getName());
        assertEquals("5", prop.getValue());

        assertEquals("x y", IDSValidator.extractUvmStringFromText("a [uvm]x y[/uvm] b"));
        // With UNIT 32 the value 5 becomes 20, matching 5 × 32 / 8; with a null map it comes back
        // unchanged.
        assertEquals(20L, IDSValidator.restoreFromUserSepecifiedUnit("5", Collections.singletonMap("UNIT", "32")));
        assertEquals(5L, IDSValidator.restoreFromUserSepecifiedUnit("5", null));
    }
}
