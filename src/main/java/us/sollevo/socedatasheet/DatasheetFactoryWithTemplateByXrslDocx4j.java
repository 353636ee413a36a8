package us.sollevo.socedatasheet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.dom4j.Document;

/**
 * Datasheets as docx4j packages: loads templates and sources, appends one package's body to
 * another, and writes the datasheet of an xrsl map.
 */
public class DatasheetFactoryWithTemplateByXrslDocx4j {

    public static WordprocessingMLPackage getTemplate(String filePath) throws Docx4JException {
        return WordprocessingMLPackage.load(new File(filePath));
    }

    /** Appends copies of the source's body content to the main package. */
    public static void mergeTwoDocxWpmlp(WordprocessingMLPackage source, WordprocessingMLPackage main) {
        // Each object is deep-copied, so main never shares nodes with the source package.
        for (Object obj : source.getMainDocumentPart().getContent()) {
            main.getMainDocumentPart().getContent().add(XmlUtils.deepCopy(obj));
        }
    }

    /**
     * Writes the datasheet of the whole map to outFile, started from the common settings template,
     * and returns the file.
     */
    public static File createDatasheetFromXrsl(Document xrsl, File outFile) throws IOException, Docx4JException {
        // templateDir is joined by plain concatenation and must end with a path separator.
        String template = RunSoceDatasheet.templateDir + "commonsettingtemplate.docx";
        ByteArrayOutputStream sections = new ByteArrayOutputStream();
        // POI fills an in-memory copy of the template; its bytes are then reloaded by docx4j.
        try (InputStream in = new FileInputStream(template); XWPFDocument document = new XWPFDocument(in)) {
            DatasheetFactoryWithTemplateByXrslPOI.insertTemplateByXrslNode(document, xrsl.getRootElement());
            document.write(sections);
        }
        // The sections are appended after this package's own body content.
        WordprocessingMLPackage main = getTemplate(template);
        mergeTwoDocxWpmlp(WordprocessingMLPackage.load(new ByteArrayInputStream(sections.toByteArray())), main);
        // Overwrites outFile if it exists.
        main.save(outFile);
        return outFile;
    }
}
