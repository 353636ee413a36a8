/*
 * Builds the XPath of one attribute below an object's XPath and reads its text through the shared
 * ObjectMapHandler.
 */
package us.sollevo.ids.tcl.attributes;

import us.sollevo.ids.tcl.ObjectMapHandler;

/**
 * Attribute lookup for reg, section (register group) and system objects; an indirect one keeps its doc
 * in indirect_doc.
 */
public class RegAttributes {

    ObjectMapHandler objMapHandler;

    RegAttributes(ObjectMapHandler handler) {
        objMapHandler = handler;
    }

    private enum supportedAttrib {

        name, offset, address, size, doc
    };

    /**
     * valueOf throws IllegalArgumentException for any name outside the enum, so the catch turns
     * that into false; names are case-sensitive.
     */
    public boolean isAttribSupported(String attrib) {

        boolean res = true;
        try {
            supportedAttrib.valueOf(attrib);
        } catch (IllegalArgumentException e) {
            res = false;
        }
        return res;
    }

    String getAttributeValue(String refXPath, String attribute, boolean indirect) {

        supportedAttrib attrib = supportedAttrib.valueOf(attribute);
        String usableXPath = refXPath;
        if (attrib == supportedAttrib.doc) {
            usableXPath = usableXPath.concat(indirect ? "/indirect_doc" : "/doc");
        } else {
            usableXPath = usableXPath.concat("/@" + attrib);
        }
        return objMapHandler.getXPathValue(usableXPath);
    }
}
