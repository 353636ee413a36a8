package us.sollevo.issandips;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The compiler's output: doc, its top element SEQUENCE, the element rows are written under
 * (root: the top, or the IF or ELSE being walked) and the current statement's row.
 */
public class ISSDataStructure {

    public static Document doc;
    public static Element root;
    public static Element row;

    static {
        // Builds the first document at class load. Each later constructor call replaces doc, root
        // and row for every user.
        new ISSDataStructure();
    }

    /** Starts a new document. */
    public ISSDataStructure() {
        doc = DocumentHelper.createDocument();
        root = doc.addElement("SEQUENCE");
        row = null;
    }
}
