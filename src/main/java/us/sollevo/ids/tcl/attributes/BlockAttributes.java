/*
 * Answers attribute queries for block elements: isAttribSupported accepts only the exact names in
 * the enum, and getAttributeValue maps each name to an XML attribute of the block element or, for
 * doc, to its doc child. Missing offset and external values default to "1" and "false"; the others
 * come back as whatever the lookup returns.
 */
package us.sollevo.ids.tcl.attributes;

import us.sollevo.ids.tcl.ObjectMapHandler;

public class BlockAttributes {

    /* 
     * Class Member Variables Declaration Section
     */
    ObjectMapHandler objMapHandler;
    String name;
    String offset;
    String address;
    String external;
    String doc;

    /* 
     * Methods Definitions Section
     */
    BlockAttributes(ObjectMapHandler handler) {
        objMapHandler = handler;
    }
    /* 
     * Attributes which are supported in block object
     */
    private enum supportedAttrib {

        /**
         * address2 is accepted here but not by ChipAttributes.
         */
        name, offset, external, size, address, address2, doc
    };

    /**
     * Support is decided by enum constant names, so the check is case-sensitive: "name" passes,
     * "NAME" does not.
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

    String getAttributeValue(String refXPath, String attribute) {

        objMapHandler.getObjByXPath(refXPath);
        String attribVal = null;
        // valueOf throws IllegalArgumentException for names outside the enum, so callers must
        // check isAttribSupported first, as AttributeHandler does.
        supportedAttrib attrib = supportedAttrib.valueOf(attribute);
        boolean isValAvailableFromXPath = false;
        String usableXPath = refXPath;

        if (attrib == supportedAttrib.name) {
            usableXPath = usableXPath.concat("/@name");
            attribVal = objMapHandler.getXPathValue(usableXPath);
        } else if (attrib == supportedAttrib.address) {
            usableXPath = usableXPath.concat("/@address");
            attribVal = objMapHandler.getXPathValue(usableXPath);
        } else if (attrib == supportedAttrib.address2) {
            usableXPath = usableXPath.concat("/@address2");
            attribVal = objMapHandler.getXPathValue(usableXPath);
        } else if (attrib == supportedAttrib.offset) {
            usableXPath = usableXPath.concat("/@offset");
            attribVal = objMapHandler.getXPathValue(usableXPath);
            if (attribVal == null) {
                attribVal = "1";
            }
        } else if (attrib == supportedAttrib.external) {
            usableXPath = usableXPath.concat("/@external");
            attribVal = objMapHandler.getXPathValue(usableXPath);
            if (attribVal == null) {
                attribVal = "false";
            }
        } else if (attrib == supportedAttrib.size) {
            usableXPath = usableXPath.concat("/@size");
            attribVal = objMapHandler.getXPathValue(usableXPath);

        } else if (attrib == supportedAttrib.doc) {
            // doc is read from a child element, not from an attribute.
            usableXPath = usableXPath.concat("/doc");
            attribVal = objMapHandler.getXPathValue(usableXPath);
        }

        return attribVal;

    }
}
