package us.sollevo.ids.tcl;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Reads named settings, written as elements &lt;name&gt;value&lt;/name&gt;, from a configuration
 * document.
 */
public class IDSConfigXMLHandler {

    private Document confDoc;

    public IDSConfigXMLHandler(Document confDoc) {
        this.confDoc = confDoc;
    }

    /**
     * The value of the first setting of that name, null when the document has none.
     */
    public String getConfElemValue(String name) {
        // The name is pasted into "//name", so it must be a plain XPath name. The setting is found
        // at any depth.
        Node node = confDoc.selectSingleNode("//" + name);
        if (node == null) {
            return null;
        }
        return node.getText().trim();
    }
}
