/*
 * Tests PdfToXrsl.pdfToXrslMain end to end. A helper writes a small PDF with PDFBox, and the
 * XQuery in QUERY turns its text into an xrsl block of registers. The tests then check the exit
 * code, the spec.xrsl that is written and the files that must not be left behind. Missing inputs
 * give exit code 1 and a message on standard output.
 */
package com.sollevo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfToXrslTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The query tokenizes each line element on whitespace and keeps only lines whose second word
     * starts with 0x. For "CTRL 0x00 Control register" it yields reg name CTRL, offset 0x00 and
     * doc "Control register", while "Register map" is dropped.
     */
    static final String QUERY = "<block name=\"spec\">{ for $l in //line let $w := tokenize($l, '\\s+') where matches($w[2], '^0x')"
            + " return <reg name=\"{$w[1]}\" offset=\"{$w[2]}\"><doc>{string-join(subsequence($w, 3), ' ')}</doc></reg> }</block>";

    /**
     * Writes one PDF page per inner array and one text line per string, always into spec.pdf in
     * the temporary folder, so a second call overwrites the first file.
     */
    private File pdf(String[][] pages) throws Exception {
        File file = new File(tmp.getRoot(), "spec.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (String[] lines : pages) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    // newLine moves down by the leading, so without this every line would be drawn
                    // at the same height.
                    cs.setLeading(16);
                    cs.newLineAtOffset(72, 700);
                    for (String line : lines) {
                        cs.showText(line);
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            doc.save(file);
        }
        return file;
    }

    @Test
    public void pdfToXrslThroughXQuery() throws Exception {
        // DATA sits on a second page, so getting three registers proves that every page is read,
        // in page order.
        File pdf = pdf(new String[][] { { "Register map", "CTRL 0x00 Control register", "STAT 0x04 Status register" },
                { "DATA 0x08 Data register" } });
        File query = tmp.newFile("regs.xq");
        Files.write(query.toPath(), QUERY.getBytes("UTF-8"));
        String cwd = System.getProperty("user.dir");
        // user.dir is pointed at the temporary folder only for the call and is restored in
        // finally, so later tests see the real value.
        System.setProperty("user.dir", tmp.getRoot().getPath());
        try {
            assertEquals(0, new PdfToXrsl().pdfToXrslMain(pdf.getPath(), query.getPath()));
        } finally {
            System.setProperty("user.dir", cwd);
        }
        // Only the xrsl output may remain, with no spec.xml beside it.
        assertFalse(new File(tmp.getRoot(), "spec.xml").exists());
        Document xrsl = new SAXReader().read(new File(tmp.getRoot(), "spec.xrsl"));
        List<?> regs = xrsl.getRootElement().elements("reg");
        assertEquals(3, regs.size());
        String[][] expected = { { "CTRL", "0x00", "Control register" }, { "STAT", "0x04", "Status register" }, { "DATA", "0x08", "Data register" } };
        for (int i = 0; i < 3; i++) {
            Element reg = (Element) regs.get(i);
            assertEquals(expected[i][0] + " " + expected[i][1] + " " + expected[i][2],
                    reg.attributeValue("name") + " " + reg.attributeValue("offset") + " " + reg.elementText("doc"));
        }
    }

    @Test
    public void missingInputs() throws Exception {
        // System.out is captured so the error messages can be checked, and it is restored in
        // finally even when an assertion fails.
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            assertEquals(1, new PdfToXrsl().pdfToXrslMain(new File(tmp.getRoot(), "none.pdf").getPath(), "q.xq"));
            assertTrue(out.toString().contains("Error : Pdf file does not exists in given directory."));
            File pdf = pdf(new String[][] { { "CTRL 0x00 Control" } });
            // The PDF now exists but the query does not, so the second check is reached.
            assertEquals(1, new PdfToXrsl().pdfToXrslMain(pdf.getPath(), new File(tmp.getRoot(), "none.xq").getPath()));
            assertTrue(out.toString().contains("Error : Xquery file does not exists in given directory."));
            assertFalse(new File(tmp.getRoot(), "spec.xml").exists());
            // The upper-case extension must still be accepted, the input must be kept, and no
            // SPEC.xml may be written.
            File upper = new File(tmp.getRoot(), "SPEC.PDF");
            assertTrue(pdf.renameTo(upper));
            assertEquals(1, new PdfToXrsl().pdfToXrslMain(upper.getPath(), new File(tmp.getRoot(), "none.xq").getPath()));
            assertTrue(upper.exists());
            assertFalse(new File(tmp.getRoot(), "SPEC.xml").exists());
        } finally {
            System.setOut(oldOut);
        }
    }
}
