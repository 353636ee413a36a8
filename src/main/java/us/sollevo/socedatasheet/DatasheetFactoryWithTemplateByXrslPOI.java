package us.sollevo.socedatasheet;

import java.util.Arrays;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.dom4j.Element;

/**
 * Writes datasheet sections of xrsl nodes into a POI document: a heading, the doc text and, for a
 * register, the table of its fields. The heading and table helpers serve the IP-XACT factory too.
 */
public class DatasheetFactoryWithTemplateByXrslPOI {

    /** Heading styles of the template by xrsl object. */
    private static final List<String> headingLevels = Arrays.asList("system|board|chip", "block", "section|mem", "reg");

    /**
     * Column order of every field table; addRow cells must follow it.
     */
    static final String[] FIELD_HEADER = { "Name", "Bits", "Access", "Reset", "Description" };

    /**
     * Appends the section of an xrsl node (a system, board, chip, block, section, mem or reg) and
     * of the objects below it, and returns the document.
     */
    public static XWPFDocument insertTemplateByXrslNode(XWPFDocument document, Element node) {
        // Level follows the list position: system, board or chip 1, block 2, section or mem 3, reg
        // 4; other names stay at 1.
        int level = 1;
        for (String names : headingLevels) {
            if (node.getName().matches(names)) {
                level = headingLevels.indexOf(names) + 1;
            }
        }
        // Address wins over offset; with either, the heading reads "name (0x10)", otherwise the
        // name alone.
        String where = node.attributeValue("address", node.attributeValue("offset", ""));
        addHeading(document, level, node.attributeValue("name") + (where.isEmpty() ? "" : " (" + where + ")"));
        addText(document, node.elementTextTrim("doc"));
        // A reg lists its fields in a table and is not descended further.
        if (node.getName().equals("reg")) {
            XWPFTable table = addFieldTable(document);
            for (Object obj : node.elements("field")) {
                Element field = (Element) obj;
                addRow(table, field.attributeValue("name"), field.attributeValue("offset", ""), field.elementTextTrim("sw"),
                        field.elementTextTrim("default"), field.elementTextTrim("doc"));
            }
        } else {
            for (Object obj : node.elements()) {
                Element child = (Element) obj;
                // Children such as doc, field or config are skipped.
                if (child.getName().matches("block|section|mem|reg|chip|board")) {
                    insertTemplateByXrslNode(document, child);
                }
            }
        }
        return document;
    }

    static void addHeading(XWPFDocument document, int level, String text) {
        XWPFParagraph para = document.createParagraph();
        para.setStyle("Heading" + level);
        para.createRun().setText(text);
    }

    static void addText(XWPFDocument document, String text) {
        // Null or empty text adds no paragraph.
        if (text != null && !text.isEmpty()) {
            document.createParagraph().createRun().setText(text);
        }
    }

    /** A table with the header row of the field columns. */
    static XWPFTable addFieldTable(XWPFDocument document) {
        // One header row with a cell per column of FIELD_HEADER.
        XWPFTable table = document.createTable(1, FIELD_HEADER.length);
        for (int i = 0; i < FIELD_HEADER.length; i++) {
            table.getRow(0).getCell(i).setText(FIELD_HEADER[i]);
        }
        return table;
    }

    static void addRow(XWPFTable table, String... cells) {
        XWPFTableRow row = table.createRow();
        for (int i = 0; i < cells.length; i++) {
            // A null cell becomes an empty cell.
            row.getCell(i).setText(cells[i] == null ? "" : cells[i]);
        }
    }
}
