package us.sollevo.ids.tcl.attributes;

import us.sollevo.ids.tcl.ObjectMapHandler;

/**
 * Attribute lookup for section (register group) objects, which hold the attributes of a reg.
 */
public class SectionAttributes extends RegAttributes {

    /**
     * Adds nothing, so lookups behave exactly as for a reg.
     */
    SectionAttributes(ObjectMapHandler handler) {
        super(handler);
    }
}
