/*
 * Answers attribute queries for field elements. The offset attribute holds either one bit number
 * or a range written with ":" or "-", and getAttributeValue returns it raw as bits or derives
 * high_offset, low_offset and size from it. For indirect fields the default, doc, hw and sw values
 * come from indirect_-prefixed child elements instead of the plain ones.
 */
package us.sollevo.ids.tcl.attributes;

import us.sollevo.ids.tcl.ObjectMapHandler;

public class FieldAttributes {

    ObjectMapHandler objMapHandler;

    FieldAttributes(ObjectMapHandler handler) {
        objMapHandler = handler;
    }

    private enum supportedAttrib {

        name, bits, sw_access, sw, hw_access, hw, default_value, doc, high_offset, low_offset, size
    };

    public boolean isAttribSupported(String attrib) {

        boolean res = true;
        // default is a Java keyword and cannot be an enum constant, so it is accepted by string
        // comparison here and matched the same way in getAttributeValue.
        if (attrib.equals("default")) {
            return true;
        }
        try {
            supportedAttrib.valueOf(attrib);
        } catch (IllegalArgumentException e) {
            res = false;
        }
        return res;
    }

    String getAttributeValue(String refXPath, String attribute, boolean indirF) {

        String attribVal = "";
        supportedAttrib attrib = null;
        // An unknown name leaves attrib null instead of throwing, which lets "default" reach its
        // branch; a name matching no branch returns the empty string.
        try {
            attrib = supportedAttrib.valueOf(attribute);
        } catch (IllegalArgumentException e) {
        }
        

        String usableXPath = refXPath;
        // bits returns the offset attribute as stored, e.g. "7:0".
        if (attrib == supportedAttrib.bits) {
            usableXPath = usableXPath.concat("/@offset");
            attribVal = objMapHandler.getXPathValue(usableXPath);
        } else if (attrib == supportedAttrib.default_value || attribute.equals("default")) {
            if (indirF) {
                usableXPath = usableXPath.concat("/indirect_default");
            } else {
                usableXPath = usableXPath.concat("/default");
            }
            attribVal = objMapHandler.getXPathValue(usableXPath);
        } else if (attrib == supportedAttrib.doc) {
            if (indirF) {
                usableXPath = usableXPath.concat("/indirect_doc");
            } else {
                usableXPath = usableXPath.concat("/doc");
            }
            attribVal = objMapHandler.getXPathValue(usableXPath);
        } else if (attrib == supportedAttrib.hw_access || attribute.equals("hw")) {
            if (indirF) {
                usableXPath = usableXPath.concat("/indirect_hw");
            } else {
                usableXPath = usableXPath.concat("/hw");
            }
            attribVal = objMapHandler.getXPathValue(usableXPath);
        } else if (attrib == supportedAttrib.name) {
            usableXPath = usableXPath.concat("/@name");
            attribVal = objMapHandler.getXPathValue(usableXPath);
        } else if (attrib == supportedAttrib.sw_access || attribute.equals("sw")) {
            if (indirF) {
                usableXPath = usableXPath.concat("/indirect_sw");
            } else {
                usableXPath = usableXPath.concat("/sw");
            }
            attribVal = objMapHandler.getXPathValue(usableXPath);
        } else if (attrib == supportedAttrib.low_offset
                || attrib == supportedAttrib.high_offset
                || attrib == supportedAttrib.size) {
            // Example: "7:0" splits to 7 and 0, giving high 7, low 0 and size 8; "0-3" is
            // reordered to high 3, low 0, size 4; "5" gives high and low 5 and size 1.
            String bitsXpath = refXPath.concat("/@offset");
            String bitsVal = objMapHandler.getXPathValue(bitsXpath);

            String[] elem = bitsVal.split(":|-");
            int high_offset = -1, low_offset = -1;
            if (elem.length == 2) {
                int first = Integer.parseInt(elem[0].trim());
                int last = Integer.parseInt(elem[1].trim());
                if (first > last) {
                    high_offset = first;
                    low_offset = last;
                } else {
                    high_offset = last;
                    low_offset = first;
                }
            } else {
                // A value with no ":" or "-" is parsed whole as a single bit number.
                high_offset = low_offset = Integer.parseInt(bitsVal);
            }
            if (attrib == supportedAttrib.high_offset) {
                attribVal = String.valueOf(high_offset);
            } else if (attrib == supportedAttrib.low_offset) {
                attribVal = String.valueOf(low_offset);
            } else if (attrib == supportedAttrib.size) {
                // Size counts bits inclusively, hence the +1.
                int size = high_offset - low_offset + 1;
                attribVal = String.valueOf(size);
            }
        }
        return attribVal;
    }
}
