package us.sollevo.socedatasheet;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.dom4j.Document;

/**
 * The IP-XACT datasheet started from the common settings template of RunSoceDatasheet.templateDir;
 * an xrsl map, when given, gives the descriptions the IP-XACT lacks.
 */
public class SoceDatasheetFactoryTemplates {

    public static XWPFDocument ipxactParse(Document ipxact, Document xrsl) throws IOException {
        // The stream is closed on return; by then the XWPFDocument holds the whole package in
        // memory.
        try (InputStream in = new FileInputStream(RunSoceDatasheet.templateDir + "commonsettingtemplate.docx")) {
            XWPFDocument document = new XWPFDocument(in);
            SoceDatasheetFactory.writeIpxact(document, ipxact, xrsl);
            return document;
        }
    }
}
