package us.sollevo.ids.tcl.core;

/**
 * The object a template works with, one per register-map element; ObjectMapHandler knows its
 * element and type.
 */
public class IdsTemplate {
}
