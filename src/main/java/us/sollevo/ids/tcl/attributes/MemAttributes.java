/*
 * Answers attribute queries for memory elements. name, address and offset are attributes of the
 * memory element, with offset defaulting to "1", and depth is read from its count attribute, also
 * defaulting to "1". width and default are taken from the field under the memory's register,
 * through indirect_reg and indirect_field for indirect memories, and width is computed from that
 * field's bit range.
 */
package us.sollevo.ids.tcl.attributes;

import us.sollevo.ids.tcl.ObjectMapHandler;

public class MemAttributes {

    /* 
     * Class Member Variables Declaration Section
     */
    ObjectMapHandler objMapHandler;
    String name;
    String offset;
    String depth;
    String width;
    String default_value;
    String address;
    String doc;

    /* 
     * Methods Definitions Section
     */
    MemAttributes(ObjectMapHandler handler) {
        objMapHandler = handler;
    }
    /* 
     * Attributes which are supported in memory object
     */
    private enum supportedAttrib {

        name, offset, depth, width, address, default_value, doc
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

    String getAttributeValue(String refXPath, String attribute, boolean indirect) {

        objMapHandler.getObjByXPath(refXPath);
        String attribVal = null;
        // Throws IllegalArgumentException for names outside the enum; callers check
        // isAttribSupported first.
        supportedAttrib attrib = supportedAttrib.valueOf(attribute);
        boolean isValAvailableFromXPath = false;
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
            if (attribVal == null) {
                attribVal = "1";
            }
        } else if (attrib == supportedAttrib.depth) {
            // depth comes from the count attribute; a memory without one has depth 1.
            usableXPath = usableXPath.concat("/@count");
            attribVal = objMapHandler.getXPathValue(usableXPath);
            if (attribVal == null) {
                attribVal = "1";
            }
        } else if(attrib == supportedAttrib.width) {
            String fieldBitXPath = "";
            if (indirect) {
                // The width is that of the field found at this path under the memory's register;
                // indirect memories look under indirect_reg and indirect_field.
                fieldBitXPath = usableXPath.concat("/indirect_reg/indirect_field/@offset");
            } else {
                fieldBitXPath = usableXPath.concat("/reg/field/@offset");
            }
            String fieldOffset = objMapHandler.getXPathValue(fieldBitXPath);
            // Example: "31:0" gives bits 31 and 0 and width 32; "0-7" gives width 8; "5" gives
            // width 1. If either half of a range is not a number, both bits stay 0 and the width
            // is 1.
            String[] elem = fieldOffset.split(":|-");
            int h_bit=0;
            int l_bit=0;
            if (elem.length == 2) {
                try {
                    int first = Integer.parseInt(elem[0].trim());
                    int last = Integer.parseInt(elem[1].trim());
                    h_bit = Math.max(first, last);
                    l_bit = Math.min(first, last);
                } catch (NumberFormatException e) {
                }
            } else {
                h_bit = Integer.parseInt(elem[0].trim());
                l_bit = h_bit;                
            }
            int bitsize = h_bit - l_bit + 1;
            attribVal = String.valueOf(bitsize);
        } else if (attrib == supportedAttrib.default_value || attribute.equals("default")) {
            if (indirect) {
                usableXPath = usableXPath.concat("/indirect_reg/indirect_field/indirect_default");
            } else {
                usableXPath = usableXPath.concat("/reg/field/default");
            }
            attribVal = objMapHandler.getXPathValue(usableXPath);
        } else if (attrib == supportedAttrib.doc) {
            if (indirect) {
                // doc, unlike default, is read directly under the memory element, from
                // indirect_doc for indirect memories.
                usableXPath = usableXPath.concat("/indirect_doc");
            } else {
                usableXPath = usableXPath.concat("/doc");
            }
            attribVal = objMapHandler.getXPathValue(usableXPath);
        }

        return attribVal;

    }
}
