/*
 * Checks xrslToTextFormat, which flattens an annotated map into one "key=value;" line for each
 * chip, block and reg. Write failures, including a bad address, are reported on stderr instead of
 * being thrown.
 */
package us.sollevo.idsmac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.dom4j.DocumentHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IDSMacUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void flatTextOfAnnotatedMap() throws Exception {
        File out = tmp.newFile("map.txt");
        IDSMacUtils.xrslToTextFormat(out, DocumentHelper.parseText("<chip name=\"soc\" address=\"0x0\" endaddress=\"0x1FFF\">"
                + "<block name=\"uart\" address=\"0x1000\" endaddress=\"0x10FF\"><doc>x</doc>"
                + "<reg name=\"ctrl\" address=\"0x1040\" endaddress=\"0x1043\"><field name=\"en\" offset=\"0\"/></reg>"
                + "<mem name=\"fifo\" address=\"0x1080\"><reg name=\"w\" address=\"0x1080\"/></mem></block></chip>"));
        // Each address is divided by 4 and the remainder dropped: 0x1FFF gives 0x7FF, 0x10FF gives
        // 0x43F, and 0x1043 gives 0x410. Fields, doc, the mem and the reg inside the mem produce
        // no lines.
        assertEquals("nodetype=chip;name=soc;address=0x0;endaddress=0x7FF;\n"
                + "nodetype=block;name=uart;address=0x400;endaddress=0x43F;\n"
                + "nodetype=reg;name=ctrl;address=0x410;endaddress=0x410;\n", new String(Files.readAllBytes(out.toPath()), "UTF-8"));

        PrintStream oldErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            // An address of "zz" ends in an "Unable to write" message naming the file, not in an
            // exception.
            IDSMacUtils.xrslToTextFormat(out, DocumentHelper.parseText("<chip name=\"soc\" address=\"zz\"/>"));
            assertTrue(err.toString(), err.toString().startsWith("ERROR-B: Unable to write " + out));
        } finally {
            System.setErr(oldErr);
        }
    }
}
