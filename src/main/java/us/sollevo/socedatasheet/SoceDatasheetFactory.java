package us.sollevo.socedatasheet;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.dom4j.Document;
import org.dom4j.Element;

import us.sollevo.commons.SollevoUtils;

/**
 * Datasheet of an IP-XACT component (1.5 or 2014): its name, and for each memory map, address
 * block and register a heading with name and offset, the description and the fields table.
 */
public class SoceDatasheetFactory {

    public static XWPFDocument ipxactParse(Document ipxact) {
        // A blank document with no template and no xrsl map for descriptions.
        XWPFDocument document = new XWPFDocument();
        writeIpxact(document, ipxact, null);
        return document;
    }

    /**
     * Writes the component into the document; with an xrsl map, a register or field without a
     * description takes the doc of the xrsl node of the same name.
     */
    static void writeIpxact(XWPFDocument document, Document ipxact, Document xrsl) {
        Element component = ipxact.getRootElement();
        // Heading levels: component 1, memory map 2, address block 3, register 4.
        DatasheetFactoryWithTemplateByXrslPOI.addHeading(document, 1, text(component, "name"));
        DatasheetFactoryWithTemplateByXrslPOI.addText(document, text(component, "description"));
        for (Element map : children(component, "memoryMaps", "memoryMap")) {
            DatasheetFactoryWithTemplateByXrslPOI.addHeading(document, 2, text(map, "name"));
            DatasheetFactoryWithTemplateByXrslPOI.addText(document, text(map, "description"));
            for (Element block : children(map, "addressBlock")) {
                DatasheetFactoryWithTemplateByXrslPOI.addHeading(document, 3, text(block, "name") + " (" + text(block, "baseAddress") + ")");
                DatasheetFactoryWithTemplateByXrslPOI.addText(document, text(block, "description"));
                for (Element reg : children(block, "register")) {
                    writeRegister(document, reg, xrsl);
                }
            }
        }
    }

    private static void writeRegister(XWPFDocument document, Element reg, Document xrsl) {
        String regName = text(reg, "name");
        DatasheetFactoryWithTemplateByXrslPOI.addHeading(document, 4, regName + " (" + text(reg, "addressOffset") + ")");
        // Matches a reg of this name anywhere in the xrsl; the first one found supplies the doc.
        String regXPath = "//reg[@name='" + regName + "']";
        DatasheetFactoryWithTemplateByXrslPOI.addText(document, description(reg, xrsl, regXPath));
        XWPFTable table = DatasheetFactoryWithTemplateByXrslPOI.addFieldTable(document);
        // Read once per register and used only for fields without a reset of their own.
        String regReset = text(reg, "reset", "value");
        for (Element field : children(reg, "field")) {
            // parseInt throws NumberFormatException unless number() gives decimal text.
            int offset = Integer.parseInt(number(text(field, "bitOffset")));
            int width = Integer.parseInt(number(text(field, "bitWidth")));
            // Offset 4 and width 4 give "7:4"; width 1 gives just "4".
            String bits = width > 1 ? (offset + width - 1) + ":" + offset : String.valueOf(offset);
            // A field without access takes the register's.
            String access = text(field, "access").isEmpty() ? text(reg, "access") : text(field, "access");
            String reset = text(field, "resets", "reset", "value");
            if (reset.isEmpty() && !number(regReset).isEmpty()) {
                // 1.5 keeps the reset on the register: the field's part of it
                BigInteger value = new BigInteger(number(regReset)).shiftRight(offset);
                // Reset 165 (0xA5), offset 4, width 4: 165 >> 4 = 10, masked with 0xF gives "0xA".
                reset = "0x" + value.and(BigInteger.ONE.shiftLeft(width).subtract(BigInteger.ONE)).toString(16).toUpperCase();
            }
            DatasheetFactoryWithTemplateByXrslPOI.addRow(table, text(field, "name"), bits, access, reset,
                    description(field, xrsl, regXPath + "/field[@name='" + text(field, "name") + "']"));
        }
    }

    private static String description(Element elem, Document xrsl, String xrslXPath) {
        String desc = text(elem, "description");
        // The element's own description wins; the xrsl doc only fills an empty one.
        if (desc.isEmpty() && xrsl != null && xrsl.selectSingleNode(xrslXPath + "/doc") != null) {
            desc = xrsl.selectSingleNode(xrslXPath + "/doc").getText().trim();
        }
        return desc;
    }

    private static String number(String text) {
        return SollevoUtils.convertToIDSNumericType(text);
    }

    /** The elements below elem along a path of local names, whatever the IP-XACT namespace. */
    private static List<Element> children(Element elem, String... path) {
        // Steps down one level per name and keeps every match in document order; an empty path
        // returns elem alone.
        List<Element> result = new ArrayList<Element>();
        result.add(elem);
        for (String name : path) {
            List<Element> next = new ArrayList<Element>();
            for (Element e : result) {
                for (Object child : e.elements()) {
                    // getName is the local name, so the namespace prefix is ignored.
                    if (((Element) child).getName().equals(name)) {
                        next.add((Element) child);
                    }
                }
            }
            result = next;
        }
        return result;
    }

    /** The trimmed text of the first element along a path of local names, "" when there is none. */
    private static String text(Element elem, String... path) {
        List<Element> found = children(elem, path);
        return found.isEmpty() ? "" : found.get(0).getTextTrim();
    }
}
