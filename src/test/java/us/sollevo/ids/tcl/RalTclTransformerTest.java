/*
 * Tests RalTclTransformer.evalRalTclScript. It turns an xrsl file into RALF text for a named top
 * block, chip, board or system, and returns error text instead of throwing.
 */
package us.sollevo.ids.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RalTclTransformerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Field offsets come in three forms ("0", "3:1", "15-8"), and defaults in three (1, 'h5, 0x7).
     * The gpio block has no offset.
     */
    static final String CHIP = "<chip name=\"soc\">"
            + "<block name=\"uart\" offset=\"0x0\"><reg name=\"ctrl\" offset=\"0x0\">"
            + "<field name=\"en\" offset=\"0\"><sw>rw</sw><default>1</default></field>"
            + "<field name=\"mode\" offset=\"3:1\"><sw>ro</sw><default>'h5</default></field></reg>"
            + "<section name=\"stat\" offset=\"0x10\"><reg name=\"status\" offset=\"4\">"
            + "<field name=\"cnt\" offset=\"15-8\"><default>0x7</default></field></reg></section></block>"
            + "<block name=\"gpio\"><reg name=\"data\" offset=\"0\"><field name=\"pins\" offset=\"31:0\"><sw>wo</sw></field></reg></block>"
            + "</chip>";

    @Test
    public void ralfOfBlockAndSystem() throws Exception {
        File file = tmp.newFile("chip.xrsl");
        Files.write(file.toPath(), CHIP.getBytes("UTF-8"));
        String path = file.getAbsolutePath();

        String block = new RalTclTransformer().evalRalTclScript(path, "uart");
        // The status register lands at 'h14, which is the section's 0x10 plus its own 4. The field
        // mode gets @1 with 3 bits from "3:1", cnt gets 8 bits from "15-8", and cnt, which has no
        // sw, comes out as RW.
        assertEquals("block uart {\n  bytes 4;\n"
                + "  register ctrl @'h0 {\n"
                + "    field en @0 {\n      bits 1;\n      access RW;\n      reset 'h1;\n    }\n"
                + "    field mode @1 {\n      bits 3;\n      access RO;\n      reset 'h5;\n    }\n  }\n"
                + "  register status @'h14 {\n"
                + "    field cnt @8 {\n      bits 8;\n      access RW;\n      reset 'h7;\n    }\n  }\n}\n", block);

        String system = new RalTclTransformer().evalRalTclScript(path, "soc");
        assertTrue(system, system.startsWith(block + "block gpio {"));
        // gpio, which has no offset, is placed at 'h1000 in the system.
        assertTrue(system, system.endsWith("system soc {\n  bytes 4;\n  block uart @'h0;\n  block gpio @'h1000;\n}\n"));

        File nested = tmp.newFile("sys.xrsl");
        // The chip offset 0x1000 is added to each block. uart 0 becomes 'h1000, gpio 'h1000
        // becomes 'h2000, and tmr 0x4000 becomes 'h5000. The empty tmr block still gets "bytes 4".
        Files.write(nested.toPath(), ("<system name=\"sys\"><board name=\"brd\">"
                + CHIP.replace("\"soc\">", "\"soc\" offset=\"0x1000\">").replace("</chip>", "<block name=\"tmr\" offset=\"0x4000\"/></chip>")
                + "</board></system>").getBytes("UTF-8"));
        for (String top : new String[] { "brd", "sys" }) {
            String ralf = new RalTclTransformer().evalRalTclScript(nested.getAbsolutePath(), top);
            assertTrue(ralf, ralf.startsWith(block + "block gpio {"));
            assertTrue(ralf, ralf.endsWith("block tmr {\n  bytes 4;\n}\nsystem " + top
                    + " {\n  bytes 4;\n  block uart @'h1000;\n  block gpio @'h2000;\n  block tmr @'h5000;\n}\n"));
        }

        // An unknown top name returns this message rather than throwing.
        assertEquals("Error In : file " + path + " : top level nope not found",
                new RalTclTransformer().evalRalTclScript(path, "nope"));
        assertTrue(new RalTclTransformer().evalRalTclScript("missing.xrsl", "uart").startsWith("Error In : file missing.xrsl : "));
    }
}
