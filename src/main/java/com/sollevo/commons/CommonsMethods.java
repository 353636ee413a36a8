package com.sollevo.commons;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import com.snowtide.pdf.layout.BlockParent;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XQueryEvaluator;

/**
 * Lines of a block are written before its nested blocks, so each block element lists its lines
 * first. The recursion goes as deep as the blocks nest.
 */
public class CommonsMethods {

    /**
     * Writes the blocks of bp into elem, one "block" element a block holding a "line" element a
     * line of text, nested blocks inside their block.
     */
    public void dumpBlock(BlockParent bp, Element elem) {
        for (int i = 0; i < bp.getChildCnt(); i++) {
            BlockParent block = bp.getChild(i);
            Element blockElem = elem.addElement("block");
            for (int j = 0; j < block.getLineCnt(); j++) {
                blockElem.addElement("line").setText(block.getLine(j));
            }
            dumpBlock(block, blockElem);
        }
    }

    /** Writes the document, indented, to the file at path. */
    public static void FormatXML(Document document, String path) throws IOException {
        // An existing file at path is replaced.
        XMLWriter writer = new XMLWriter(new FileWriter(path), OutputFormat.createPrettyPrint());
        writer.write(document);
        writer.close();
    }

    /**
     * Runs the XQuery with the XML document as its context item and writes the result as
     * &lt;name&gt;.xrsl in the current directory, name being the XML file's name without its
     * extension.
     */
    public static void xqueryEvaluator(String xmlPath, String xqueryPath) throws SaxonApiException, IOException {
        Processor processor = new Processor(false);
        XQueryEvaluator evaluator = processor.newXQueryCompiler().compile(new File(xqueryPath)).load();
        evaluator.setContextItem(processor.newDocumentBuilder().build(new StreamSource(new File(xmlPath))));
        // Only the last extension goes: "map.v2.xml" gives "map.v2". A name ending in a dot loses
        // just that dot.
        String name = new File(xmlPath).getName().replaceAll("\\.[^.]*$", "");
        // The output goes to the working folder, not beside the XML file. It replaces any file of
        // the same name.
        Serializer out = processor.newSerializer(new File(System.getProperty("user.dir"), name + ".xrsl"));
        out.setOutputProperty(Serializer.Property.INDENT, "yes");
        evaluator.run(out);
    }
}
