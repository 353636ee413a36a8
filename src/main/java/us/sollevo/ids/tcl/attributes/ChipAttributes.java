/*
 * Answers attribute queries for chip elements in the same way as blocks: each supported name maps
 * to an attribute of the chip element, or to the doc child, and missing offset and external values
 * become "1" and "false". Unlike the other helpers here, its enum is visible to the whole package.
 */
package us.sollevo.ids.tcl.attributes;

import us.sollevo.ids.tcl.ObjectMapHandler;

public class ChipAttributes {

    /* 
     * Class Member Variables Declaration Section
     */
    ObjectMapHandler objMapHandler;
    String name;
    String offset;
    String address;
    String doc;

    /* 
     * Methods Definitions Section
     */
    ChipAttributes(ObjectMapHandler handler) {
        objMapHandler = handler;
    }
    /* 
     * Attributes which are supported in chip object
     */

    enum supportedAttrib {

        /**
         * Only these exact names are supported; address2, which blocks accept, is not.
         */
        name, offset, external, size, address, doc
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

        objMapHandler.getObjByXPath(refXPath);
        String attribVal = null;
        // Throws IllegalArgumentException for an unsupported name; AttributeHandler filters these
        // out with isAttribSupported before calling.
        supportedAttrib attrib = supportedAttrib.valueOf(attribute);
        String usableXPath = refXPath;
        if (attrib == supportedAttrib.name) {
            usableXPath = usableXPath.concat("/@name");
            attribVal = objMapHandler.getXPathValue(usableXPath);

        } else if (attrib == supportedAttrib.address) {
            usableXPath = usableXPath.concat("/@address");
            attribVal = objMapHandler.getXPathValue(usableXPath);
        } else if (attrib == supportedAttrib.offset) {
            usableXPath = usableXPath.concat("/@offset");
            attribVal = objMapHandler.getXPathValue(usableXPath);
            // Example: a chip element with no offset attribute yields "1" rather than null.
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
            usableXPath = usableXPath.concat("/doc");
            attribVal = objMapHandler.getXPathValue(usableXPath);
        }
        return attribVal;

    }
}
