/*
 * Answers attribute queries for board elements, which support only name, read from the name
 * attribute, and doc, read from the doc child element. Any other name is reported unsupported, and
 * getAttributeValue throws for it.
 */
package us.sollevo.ids.tcl.attributes;

import us.sollevo.ids.tcl.ObjectMapHandler;

public class BoardAttributes {

    ObjectMapHandler objMapHandler;
    String name;
    String doc;

    BoardAttributes(ObjectMapHandler handler) {
        objMapHandler = handler;
    }

    private enum supportedAttrib {

        name, doc
    };

    public boolean isAttribSupported(String attrib) {

        boolean res = true;
        try {
            supportedAttrib.valueOf(attrib);
        } catch (IllegalArgumentException e) {
            res = false;
        }
        return res;
    }

    String getAttributeValue(String refXPath, String attribute) {

        String attribVal = null;
        supportedAttrib attrib = supportedAttrib.valueOf(attribute);
        boolean isValAvailableFromXPath = true;
        String usableXPath = refXPath;
        if (attrib == supportedAttrib.name) {
            usableXPath = usableXPath.concat("/@name");
        } else if (attrib == supportedAttrib.doc) {
            usableXPath = usableXPath.concat("/doc");
        }


        // The flag is never cleared, so the lookup runs for both supported names.
        if (isValAvailableFromXPath) {
            attribVal = objMapHandler.getXPathValue(usableXPath);
        }

        return attribVal;

    }
}
