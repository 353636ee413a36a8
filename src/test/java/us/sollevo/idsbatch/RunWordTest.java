/*
 * Checks RunWord.checkRefXRSLTimeStamp. It reads a source's intermediate, follows each ref element
 * to another source and compares that source's time with its own intermediate. When a referenced
 * source is newer than its intermediate, it prints an ERROR-B naming the source and returns false.
 * A source with no intermediate also gives false.
 */
package us.sollevo.idsbatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunWordTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void followsRefsToOtherSources() throws Exception {
        File base = tmp.getRoot();
        File sub = tmp.newFolder("sub");
        IDSBatchTest.source(base, "top.docx", "<chip name=\"top\"><ref orig_path=\"sub\\a.docx\" xrsl_path=\"sub\\.ids\\a.xrsl\"/>"
                + "<block name=\"b\"><ref orig_path=\"b.docx\" xrsl_path=\".ids/b.xrsl\"/></block></chip>", 1000);
        IDSBatchTest.source(sub, "a.docx", IDSBatchTest.MAP, 1000);
        // A negative age makes b's intermediate older than b, so b counts as edited.
        File b = IDSBatchTest.source(base, "b.docx", IDSBatchTest.MAP, -1000);

        PrintStream oldErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            assertFalse(RunWord.checkRefXRSLTimeStamp("top.docx", null, base.getPath()));
            assertTrue(err.toString(), err.toString().contains("ERROR-B: Source file " + base.getPath() + File.separator + "b.docx was edited and not generated."));
            // The intermediate of a is newer than a, so a is never reported.
            assertFalse(err.toString().contains("a.docx"));

            // Moving b's intermediate past its source clears the only stale reference.
            new File(base, ".ids/b.xrsl").setLastModified(b.lastModified() + 1000);
            assertTrue(RunWord.checkRefXRSLTimeStamp("top.docx", null, base.getPath()));
            assertFalse(RunWord.checkRefXRSLTimeStamp("none.docx", null, base.getPath()));

            // the references of an intermediate at an explicit path are read from that file
            IDSBatchTest.source(base, "d.docx", IDSBatchTest.MAP, -1000);
            // Here c's intermediate holds the ref to d; it is then moved out of .ids to sub, where
            // only top2's explicit xrsl_path points.
            IDSBatchTest.source(base, "c.docx", "<block name=\"c\"><ref orig_path=\"d.docx\" xrsl_path=\".ids/d.xrsl\"/></block>", 1000);
            assertTrue(new File(base, ".ids/c.xrsl").renameTo(new File(sub, "c.xrsl")));
            IDSBatchTest.source(base, "top2.docx", "<chip name=\"t\"><ref orig_path=\"c.docx\" xrsl_path=\"sub/c.xrsl\"/></chip>", 1000);
            err.reset();
            assertFalse(RunWord.checkRefXRSLTimeStamp("top2.docx", null, base.getPath()));
            // The report for d, two refs below top2, shows the check recurses through the
            // intermediate found at that explicit path.
            assertTrue(err.toString(), err.toString().contains(File.separator + "d.docx was edited and not generated."));
        } finally {
            System.setErr(oldErr);
        }
    }
}
