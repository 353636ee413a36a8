package us.sollevo.ids.tcl.attributes;

import us.sollevo.ids.tcl.ObjectMapHandler;

/**
 * Attribute lookup for system objects, which hold the attributes of a reg and are never indirect.
 */
public class SystemAttributes extends RegAttributes {

    SystemAttributes(ObjectMapHandler handler) {
        super(handler);
    }

    /**
     * Throws IllegalArgumentException for unsupported names, so isAttribSupported must pass first.
     */
    String getAttributeValue(String refXPath, String attribute) {
        // Always reads doc from the doc element, never from indirect_doc.
        return getAttributeValue(refXPath, attribute, false);
    }
}
