/*
 * Builds Word datasheets and flattens their bodies with body() for comparison. Three inputs are
 * covered: IP-XACT components (optionally merged with an xrsl map), xrsl maps alone, and Word
 * sources with directive tables. In a directive table the keyword is the alt text of a picture in
 * the first cell. The tables drive define, ifdef/else/endif and include of one heading section
 * from another document. Another test converts a referenced document through the stub converter
 * and reads the static document it was inserted into.
 */
package us.sollevo.socedatasheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.dom4j.DocumentHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.sollevo.idsbatch.IDSBatch;

public class DatasheetTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The placeholders are the namespace, a register-level extra and one field-level extra for
     * each of the two fields.
     */
    static final String COMPONENT = "<c:component xmlns:c=\"%s\"><c:name>uart</c:name><c:memoryMaps><c:memoryMap><c:name>map</c:name>"
            + "<c:addressBlock><c:name>regs</c:name><c:baseAddress>0x1000</c:baseAddress><c:register><c:name>ctrl</c:name>"
            + "<c:addressOffset>0x4</c:addressOffset><c:access>read-write</c:access>%s"
            + "<c:field><c:name>en</c:name><c:bitOffset>0</c:bitOffset><c:bitWidth>1</c:bitWidth>%s</c:field>"
            + "<c:field><c:name>mode</c:name><c:description>Mode</c:description><c:bitOffset>4</c:bitOffset><c:bitWidth>4</c:bitWidth>"
            + "<c:access>read-only</c:access>%s</c:field></c:register></c:addressBlock></c:memoryMap></c:memoryMaps></c:component>";

    static final String XRSL = "<chip name=\"soc\"><block name=\"uart\" offset=\"0x0\"><doc>The UART</doc>"
            + "<reg name=\"ctrl\" offset=\"0x4\"><doc>Control</doc><field name=\"en\" offset=\"0\"><sw>rw</sw><default>1</default><doc>Enable</doc></field>"
            + "<field name=\"mode\" offset=\"7:4\"><sw>ro</sw><default>'h3</default></field></reg></block></chip>";

    /** The body as lines: a paragraph as style:text, a table as its rows' cell texts. */
    static List<String> body(File docx) throws Exception {
        List<String> lines = new ArrayList<String>();
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(docx))) {
            for (IBodyElement elem : doc.getBodyElements()) {
                if (elem instanceof XWPFParagraph) {
                    // A paragraph without a style gives a null style, hence lines such as
                    // "null:Control".
                    lines.add(((XWPFParagraph) elem).getStyle() + ":" + ((XWPFParagraph) elem).getText());
                } else {
                    for (XWPFTableRow row : ((XWPFTable) elem).getRows()) {
                        StringBuilder sb = new StringBuilder("|");
                        row.getTableCells().forEach(c -> sb.append(c.getText()).append("|"));
                        lines.add(sb.toString());
                    }
                }
            }
        }
        return lines;
    }

    @Test
    public void ipxactDatasheets() throws Exception {
        // The 1.5 form holds one register reset, 0x31 (binary 110001). That gives en (bit 0) a
        // reset of 1 and mode (bits 7:4) a reset of 3. The 2014 form gives those field resets
        // directly, so both produce the same table.
        String spirit = String.format(COMPONENT, "http://www.spiritconsortium.org/XMLSchema/SPIRIT/1.5",
                "<c:reset><c:value>0x31</c:value></c:reset>", "", "");
        String ipxact = String.format(COMPONENT, "http://www.accellera.org/XMLSchema/IPXACT/1685-2014", "",
                "<c:resets><c:reset><c:value>1</c:value></c:reset></c:resets>", "<c:resets><c:reset><c:value>3</c:value></c:reset></c:resets>");
        List<String> expected = List.of("Heading1:uart", "Heading2:map", "Heading3:regs (1000)", "Heading4:ctrl (4)",
                "|Name|Bits|Access|Reset|Description|", "|en|0|read-write|1||", "|mode|7:4|read-only|3|Mode|");
        for (String xml : new String[] { spirit, ipxact }) {
            File out = tmp.newFile();
            File file = tmp.newFile();
            Files.write(file.toPath(), xml.getBytes("UTF-8"));
            SoceDatasheetGenerator.createDatasheet(out, SoceDatasheetGenerator.loadIPXACT(file), null, null);
            // Removing "0x" makes the hex notation irrelevant; the base 0x1000 shows up as "regs
            // (1000)".
            assertEquals(expected, body(out).stream().map(l -> l.replace("0x", "")).collect(java.util.stream.Collectors.toList()));
        }

        File out = tmp.newFile();
        // Adding the xrsl map puts its register doc after the heading and fills en's empty
        // description, while mode keeps its IP-XACT one.
        SoceDatasheetGenerator.createDatasheet(out, DocumentHelper.parseText(ipxact), "templates/datasheet", DocumentHelper.parseText(XRSL));
        List<String> lines = body(out);
        assertEquals("null:Control", lines.get(4));
        assertEquals("|en|0|read-write|1|Enable|", lines.get(6));
        assertEquals("|mode|7:4|read-only|3|Mode|", lines.get(7));
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(out))) {
            // Styles come from the template folder, where Heading4 is named "heading 4".
            assertEquals("heading 4", doc.getStyles().getStyle("Heading4").getName());
        }
    }

    @Test
    public void xrslDatasheet() throws Exception {
        File out = tmp.newFile("soc.docx");
        SoceDatasheetGenerator.createDatasheet(out, null, "templates/datasheet", DocumentHelper.parseText(XRSL));
        // From xrsl alone the access and reset values are copied as written, including 'h3, and
        // the block doc follows the block heading.
        assertEquals(List.of("Heading1:soc", "Heading2:uart (0x0)", "null:The UART", "Heading4:ctrl (0x4)", "null:Control",
                "|Name|Bits|Access|Reset|Description|", "|en|0|rw|1|Enable|", "|mode|7:4|ro|'h3||"), body(out));
    }

    /** A table of rows x cols cells, row 1 of one cell, a picture with the keyword as alt text in cell (0,0). */
    static XWPFTable directive(XWPFDocument doc, String keyword, int cols, String... cells) throws Exception {
        XWPFTable table = doc.createTable(3, cols);
        // Row 1 is cut down to a single cell, so the middle row of every directive has one cell.
        for (int i = cols - 1; i > 0; i--) {
            table.getRow(1).removeCell(i);
        }
        // Cells fill row by row: with 4 columns, index 4 ("define") lands in row 1, cell 0.
        for (int i = 0; i < cells.length; i++) {
            table.getRow(i / cols).getCell(i % cols).setText(cells[i]);
        }
        if (keyword != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
            XWPFRun run = table.getRow(0).getCell(0).getParagraphs().get(0).insertNewRun(0);
            run.addPicture(new ByteArrayInputStream(png.toByteArray()), Document.PICTURE_TYPE_PNG, "k.png", 9525, 9525);
            // The keyword is stored as the picture's alt text (docPr descr).
            run.getCTR().getDrawingArray(0).getInlineArray(0).getDocPr().setDescr(keyword);
        }
        return table;
    }

    static void para(XWPFDocument doc, String style, String text) {
        XWPFParagraph para = doc.createParagraph();
        if (style != null) {
            para.setStyle(style);
        }
        para.createRun().setText(text);
    }

    static void save(XWPFDocument doc, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            doc.write(out);
        }
    }

    @Test
    public void wordDatasheetWithDirectives() throws Exception {
        File second = tmp.newFile("second.docx");
        XWPFDocument doc = new XWPFDocument();
        for (String n : new String[] { "One", "Two", "Three" }) {
            para(doc, "Heading1", "Section " + n);
            para(doc, null, n.toLowerCase() + " body");
            if (n.equals("Two")) {
                // a list paragraph in the section, and a define the caller also makes, with its own ifdef
                para(doc, "ListParagraph", "two item");
                // The included section defines A and tests it itself, so "two A" is kept.
                XWPFTable defines = directive(doc, null, 4, "Defines", "", "", "", "define");
                defines.getRow(2).getCell(0).setText("A");
                defines.getRow(2).getCell(1).setText("1");
                directive(doc, "ifdef", 2, "ifdef", "A");
                para(doc, null, "two A");
                directive(doc, "endif", 1);
            }
        }
        save(doc, second);

        doc = new XWPFDocument();
        para(doc, "Heading1", "Intro");
        XWPFTable define = directive(doc, null, 4, "Defines", "", "", "", "define");
        define.getRow(2).getCell(0).setText("A");
        define.getRow(2).getCell(1).setText("1");
        XWPFTableRow b = define.createRow();
        b.getCell(0).setText("B");
        // B is defined with the value 0, and the output keeps "not B", so a zero value takes the
        // else branch.
        b.getCell(1).setText("0");
        directive(doc, "ifdef", 2, "ifdef", "A");
        para(doc, null, "A text");
        // The output shows this 2×2 table as "|A table||" and "|||".
        doc.createTable(2, 2).getRow(0).getCell(0).setText("A table");
        directive(doc, "else", 1);
        para(doc, null, "not A");
        directive(doc, "endif", 1);
        directive(doc, "ifdef", 2, "ifdef", "B");
        para(doc, null, "B text");
        directive(doc, "else", 1);
        para(doc, null, "not B");
        directive(doc, "endif", 1);
        // Only the "Section Two" heading and its content up to the next Heading1 are included;
        // directive tables never appear in the output.
        directive(doc, "include", 4, "include", second.getAbsolutePath(), "", "Section Two");
        para(doc, null, "End");
        File source = tmp.newFile("source.docx");
        save(doc, source);

        File templates = tmp.newFolder("templates");
        // The generator reads the common settings template from the folder it is given, so a copy
        // is placed there.
        Files.copy(new File("templates/datasheet/commonsettingtemplate.docx").toPath(), new File(templates, "commonsettingtemplate.docx").toPath());
        File out = new File(tmp.getRoot(), "out.docx");
        SoceDatasheetGenerator.createWordDatasheet(source.getPath(), out, templates.getPath());
        assertEquals(List.of("Heading1:Intro", "null:A text", "|A table||", "|||", "null:not B", "Heading1:Section Two", "null:two body",
                "ListParagraph:two item", "null:two A", "null:End"), body(out));
    }

    @Test
    public void insertsReferencedNode() throws Exception {
        String installPath = IDSBatch.INSTALLPATH;
        // The conversion behind parseRefDocument uses INSTALLPATH, which points at the stubs and
        // is restored in finally.
        IDSBatch.INSTALLPATH = new File("stubs").getAbsolutePath();
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            XWPFDocument doc = new XWPFDocument();
            para(doc, null, "Timer registers");
            File ref = tmp.newFile("timer.docx");
            save(doc, ref);
            DatasheetFactoryByWordDocx4j.parseRefDocument(ref.getAbsolutePath(), "timer", "the timer");
            assertFalse(out.toString(), out.toString().contains("Error"));
            // The converted map is written under .ids/ids beside the referenced document.
            assertTrue(new File(tmp.getRoot(), ".ids/ids/timer.xml").exists());
            // The static document field is private, so it is read by reflection.
            Field field = DatasheetFactoryByWordDocx4j.class.getDeclaredField("document");
            field.setAccessible(true);
            XWPFDocument inserted = (XWPFDocument) field.get(null);
            List<XWPFParagraph> paras = inserted.getParagraphs();
            // The inserted content ends with the reference heading, showing address 0x0, followed
            // by the referenced paragraph.
            assertEquals("timer (0x0)", paras.get(paras.size() - 2).getText());
            assertEquals("Timer registers", paras.get(paras.size() - 1).getText());
        } finally {
            System.setOut(oldOut);
            IDSBatch.INSTALLPATH = installPath;
        }
    }
}
