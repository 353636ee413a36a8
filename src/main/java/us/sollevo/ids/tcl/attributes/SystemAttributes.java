package us.sollevo.ids.tcl.attributes;

import us.sollevo.ids.tcl.ObjectMapHandler;

/**
 * Attribute lookup for system objects.
 */
public class SystemAttributes {

    ObjectMapHandler objMapHandler;

    SystemAttributes(ObjectMapHandler handler) {
        objMapHandler = handler;
    }

    private enum supportedAttrib {

        name, address, size, doc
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

    /**
     * Throws IllegalArgumentException for unsupported names, so isAttribSupported must pass first.
     */
    String getAttributeValue(String refXPath, String attribute) {

        supportedAttrib attrib = supportedAttrib.valueOf(attribute);
        String usableXPath = refXPath;
        if (attrib == supportedAttrib.doc) {
            usableXPath = usableXPath.concat("/doc");
        } else {
            usableXPath = usableXPath.concat("/@" + attrib);
        }
        return objMapHandler.getXPathValue(usableXPath);
    }
}
