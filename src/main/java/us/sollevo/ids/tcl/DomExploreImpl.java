package us.sollevo.ids.tcl;

/**
 * Register-map exploration; the object types of the map are its IDSElems.
 */
public class DomExploreImpl {

    /** The object types; a "section" element of the xrsl is a reggroup. */
    public enum IDSElems {
        /**
         * Constant names must match element names exactly, as ObjectMapHandler compares them by
         * name.
         */
        system, board, chip, block, reg, reggroup, field, mem, indirect_reg, indirect_reggroup, indirect_field, indirect_mem
    };
}
