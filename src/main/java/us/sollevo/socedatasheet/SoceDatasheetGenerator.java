/*
 * Picks the datasheet factory from which inputs are present, writes POI results to the output
 * file, and parses XML input files into dom4j documents.
 */
package us.sollevo.socedatasheet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.StringReader;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class SoceDatasheetGenerator {

    /**
     * With xmlDoc present, the template factory is used when templateDir is given, the plain one
     * otherwise. Without xmlDoc, an XRSL document and template directory route to the docx4j
     * factory. The docx4j factory writes its own file, so document stays null and the write step
     * is skipped. Errors are printed, not thrown.
     */
    public static void createDatasheet(File outFile, Document xmlDoc, String templateDir, Document xrslDoc) {
        try {
            // This is set before the null check, so a null argument becomes the text "null" plus
            // the separator. The branches below test the parameter, not this field.
            RunSoceDatasheet.templateDir = templateDir + File.separator;
            XWPFDocument document = null;
            if (xmlDoc != null) {
                if (templateDir != null) {
                    if (xrslDoc != null) {
                        document = SoceDatasheetFactoryTemplates.ipxactParse(xmlDoc, xrslDoc);
                    } else {
                        document = SoceDatasheetFactoryTemplates.ipxactParse(xmlDoc, xrslDoc);
                    }
                } else {
                    document = SoceDatasheetFactory.ipxactParse(xmlDoc);
                }
            } else {
                if (templateDir != null) {
                    if (xrslDoc != null) {
                        outFile = DatasheetFactoryWithTemplateByXrslDocx4j.createDatasheetFromXrsl(xrslDoc, outFile);
                        document = null;
                    } else {
                        if (RunSoceDatasheet.isDebug) {
                            System.out.println("SoCE Datasheet:  input file not found");
                        }
                    }
                } else if (RunSoceDatasheet.isDebug) {
                    System.out.println("SoCE Datasheet:  input file not found");
                }

            }
            if (document != null) {
                try (FileOutputStream out = new FileOutputStream(outFile)) {
                    document.write(out);
                    if (RunSoceDatasheet.isDebug) {
                        System.out.println("SoCE Datasheet: document file saved");
                    }
                    out.close();
                }
            }
        } catch (Exception ex) {
            System.out.println("Exception in SoCE createDatasheet() : " + ex.getMessage());
        }
    }

    /**
     * Runs the Word-input flow with no defines and no section filter, so the whole input document
     * is processed.
     */
    public static void createWordDatasheet(String wordFilepath, File outFile, String templateDir) {
        RunSoceDatasheet.templateDir = templateDir + File.separator;
        if (templateDir != null) {
            DatasheetFactoryByWordDocx4j.createDatasheetFromWord(wordFilepath, null, null, outFile);
        } else {
            if (RunSoceDatasheet.isDebug) {
                System.out.println("Word Datasheet: de fault template directory not specify or found");
            }
        }
    }

    /**
     * Reads the whole file into a string first, then parses it with external general and parameter
     * entities and external DTD loading turned off.
     */
    public static Document loadIPXACT(File ipxactFile) throws DocumentException, Exception {
        Document doc = null;
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        doc = reader.read(new StringReader(readDataFromFile(ipxactFile)));
        return doc;
    }

    /**
     * Joins lines with "\n", so CRLF endings become LF and a final newline is always added.
     * FileReader decodes with the platform default charset. Any error is rethrown as a plain
     * Exception that carries only the message text.
     */
    private static String readDataFromFile(File IOFile) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader bf = new BufferedReader(new FileReader(IOFile))) {
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (Exception ex) {
            throw new Exception("Exception in SoCE readDataFromFile() : " + ex.getMessage());
        }
        return sb.toString();
    }

    /**
     * Whitespace-only strings count as non-empty.
     */
    public static boolean isNullOrEmpty(final String s) {
        return s == null || s.length() == 0;
    }

}
