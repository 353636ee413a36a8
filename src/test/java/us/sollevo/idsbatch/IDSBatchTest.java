/*
 * Drives the batch command line through idsBatchWrapper, using real files in a temporary folder.
 * Each run is judged by its return code (0 on success, -1 on failure) and by text captured from
 * System.out and System.err. Every source is paired with a .xrsl intermediate in a sibling .ids
 * folder. The timestamps of the pair decide whether the intermediate is used, is refused because
 * the source counts as edited, or is used anyway with -force. IDSBatch keeps unit and block size
 * in static fields, so every test captures the streams first and resets those fields afterwards.
 */
package us.sollevo.idsbatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IDSBatchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Buffers that collect everything the batch prints; the original streams are kept so they can
     * be put back.
     */
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream oldErr, oldOut;

    /**
     * A minimal block with one register and one field, which the batch accepts as a register map.
     */
    static final String MAP = "<block name=\"uart\"><reg name=\"ctrl\" offset=\"0\"><field name=\"en\" offset=\"0\"/></reg></block>";

    @Before
    public void capture() {
        oldErr = System.err;
        oldOut = System.out;
        // Autoflush makes each write visible in the buffers before the assertions read them.
        System.setErr(new PrintStream(err, true));
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restore() {
        System.setErr(oldErr);
        System.setOut(oldOut);
        // These statics outlive a test: the converter test sets unit 8 and the user flag, and the
        // annotation test sets unit 8, so the defaults 32 and 4096 are restored here.
        IDSBatch.unit = 32;
        IDSBatch.blockSize = 4096;
        IDSBatch.userSpecifiedUnit = false;
        IDSBatch.userSpecifiedBlockSize = false;
    }

    /** A source file and its .ids intermediate, the intermediate ageMs newer than the source. */
    static File source(File dir, String name, String map, long ageMs) throws Exception {
        File src = new File(dir, name);
        Files.write(src.toPath(), "source".getBytes());
        // Only the last extension is replaced, so "my-spec.docx" gives "my-spec.xrsl" and a dotted
        // folder name is left alone.
        File xrsl = new File(dir, ".ids/" + name.replaceAll("\\.[^.]+$", ".xrsl"));
        xrsl.getParentFile().mkdirs();
        Files.write(xrsl.toPath(), map.getBytes("UTF-8"));
        // The base time is ten minutes back, so the offsets used here (at most two minutes newer)
        // still fall before now; a negative ageMs makes the intermediate older than its source.
        long now = System.currentTimeMillis() - 600000;
        src.setLastModified(now);
        xrsl.setLastModified(now + ageMs);
        return src;
    }

    @Test
    public void wordAndSheetSourcesThroughIntermediates() throws Exception {
        // The intermediate is 5 s newer than the document, so it is accepted and rewritten with an
        // XML declaration.
        File docx = source(tmp.getRoot(), "spec.docx", MAP, 5000);
        assertEquals(0, IDSBatch.idsBatchWrapper(new String[] { "-out", "xrsl", docx.getPath() }));
        File xrsl = new File(tmp.getRoot(), ".ids/spec.xrsl");
        assertTrue(new String(Files.readAllBytes(xrsl.toPath()), "UTF-8").startsWith("<?xml"));

        // Moving the source 5 s past its intermediate makes it count as edited; the same call then
        // fails until -force is given.
        docx.setLastModified(xrsl.lastModified() + 5000);
        assertEquals(-1, IDSBatch.idsBatchWrapper(new String[] { "-out", "xrsl", docx.getPath() }));
        assertTrue(err.toString().contains("ERROR-B: Source file " + docx.getPath() + " was edited and not generated."));
        assertTrue(err.toString().contains("-force option"));
        assertEquals(0, IDSBatch.idsBatchWrapper(new String[] { "-force", "-out", "xrsl", docx.getPath() }));
        // A dotted folder holding a hyphenated name checks that path handling does not take the
        // folder's dot for an extension.
        File dotted = tmp.newFolder("proj.v2");
        File hyphen = source(dotted, "my-spec.docx", MAP, 5000);
        assertEquals(0, IDSBatch.idsBatchWrapper(new String[] { "-out", "xrsl", hyphen.getPath() }));
        assertEquals(0, IDSBatch.idsBatchWrapper(new String[] { hyphen.getPath() }));

        // For a sheet, equal times pass, but an intermediate two minutes newer is refused as
        // edited, and so is one an hour older. Only closely matching times are accepted here.
        File sheet = source(tmp.getRoot(), "regs.gsheet", MAP, 0);
        assertEquals(0, IDSBatch.idsBatchWrapper(new String[] { sheet.getPath(), "-out", "xrsl" }));
        sheet = source(tmp.getRoot(), "regs.gsheet", MAP, 120000);
        err.reset();
        assertEquals(-1, IDSBatch.idsBatchWrapper(new String[] { sheet.getPath(), "-out", "xrsl" }));
        assertTrue(err.toString().contains("was edited and not generated"));
        assertEquals(0, IDSBatch.idsBatchWrapper(new String[] { sheet.getPath(), "-out", "xrsl", "-force" }));
        sheet = source(tmp.getRoot(), "regs.gsheet", MAP, -3600000);
        assertEquals(-1, IDSBatch.idsBatchWrapper(new String[] { sheet.getPath() }));
        sheet = source(dotted, "budget_gsheet.gsheet", MAP, 0);
        assertEquals(0, IDSBatch.idsBatchWrapper(new String[] { sheet.getPath() }));
        // A name that itself contains "gsheet" keeps it; only the extension becomes .xrsl.
        assertEquals(dotted.getPath() + "/.ids/budget_gsheet.xrsl", RunGsheet.getXrslFilePathName(sheet.getPath()));

        File bad = source(tmp.getRoot(), "bad.docx", "<block name=\"b\"><regx/></block>", 0);
        assertEquals(-1, IDSBatch.idsBatchWrapper(new String[] { "-out", "xrsl", bad.getPath() }));
        // Schema errors go to stdout with an ERROR-L prefix, and the overall refusal goes to
        // stderr as ERROR-B.
        assertTrue(out.toString().contains("ERROR-L: : Invalid content was found starting with element 'regx'"));
        assertTrue(err.toString().contains("ERROR-B: " + bad.getPath() + " is not a valid register map."));
    }

    @Test
    public void noCacheConvertsThroughTheConverter() throws Exception {
        String installPath = IDSBatch.INSTALLPATH;
        // The converter is looked up under INSTALLPATH, so it points at the stubs folder and is
        // restored in finally because the field is static.
        IDSBatch.INSTALLPATH = new File("stubs").getAbsolutePath();
        try {
            File docx = tmp.newFile("timer.docx");
            XWPFDocument word = new XWPFDocument();
            word.createParagraph().createRun().setText("Timer block");
            word.createParagraph().createRun().setText("{unit = 8}");
            try (FileOutputStream fos = new FileOutputStream(docx)) {
                word.write(fos);
            }
            assertEquals(0, IDSBatch.idsBatchWrapper(new String[] { "-nocache", docx.getPath(), "-out", "xrsl" }));
            Document doc = new SAXReader().read(new File(tmp.getRoot(), ".ids/timer.xrsl"));
            assertEquals("timer", doc.getRootElement().attributeValue("name"));
            // The root takes its name from the file name, and the doc text joins the two
            // paragraphs with a space.
            assertEquals("Timer block {unit = 8}", doc.getRootElement().elementText("doc"));
            // "{unit = 8}" in the document text sets unit and the user flag, while blockSize keeps
            // its default of 4096.
            assertEquals(8, IDSBatch.unit);
            assertTrue(IDSBatch.userSpecifiedUnit);
            assertEquals(4096, IDSBatch.blockSize);
        } finally {
            IDSBatch.INSTALLPATH = installPath;
        }
    }

    @Test
    public void annotatesAddresses() throws Exception {
        File map = tmp.newFile("spec.xrsl");
        Files.write(map.toPath(), ("<chip name=\"soc\"><block name=\"uart\" size=\"256\">"
                + "<reg name=\"ctrl\" offset=\"0\"/><reg name=\"stat\"/>"
                + "<section name=\"grp\" offset=\"0x10\"><reg name=\"a\" offset=\"1\"/></section>"
                + "<mem name=\"fifo\" offset=\"0x20\" count=\"16\"/></block>"
                + "<block name=\"gpio\" offset=\"4'h4\"/></chip>").getBytes("UTF-8"));
        // With unit 8, offsets count as bytes: register "a" at offset 1 inside the section at 0x10
        // lands at 0x11.
        IDSBatch.unit = 8;
        assertEquals(0, IDSBatch.idsBatchWrapper(new String[] { map.getPath(), "-annotate_only" }));
        Document doc = new SAXReader().read(new File(tmp.getRoot(), "ids/spec.xml"));
        // Worked ends: each register spans 4 bytes, so ctrl covers 0x0 to 0x3 and stat, which has
        // no offset, follows at 0x4 to 0x7. Register a covers 0x11 to 0x14, and its section ends
        // there too. The mem covers 16 × 4 = 64 bytes, from 0x20 to 0x5F. The gpio block has no
        // size, so it takes 4096 bytes from 0x4, ending at 0x1003, and the chip ends where that
        // block does.
        String[][] expected = { { "chip", "0x0", "0x1003" }, { "block[@name='uart']", "0x0", "0xFF" }, { "reg[@name='ctrl']", "0x0", "0x3" },
                { "reg[@name='stat']", "0x4", "0x7" }, { "section", "0x10", "0x14" }, { "section/reg", "0x11", "0x14" },
                { "mem", "0x20", "0x5F" }, { "block[@name='gpio']", "0x4", "0x1003" } };
        for (String[] e : expected) {
            org.dom4j.Element elem = (org.dom4j.Element) doc.selectSingleNode("//" + e[0]);
            assertEquals(e[0], e[1] + "-" + e[2], elem.attributeValue("address") + "-" + elem.attributeValue("endaddress"));
        }
    }
}
