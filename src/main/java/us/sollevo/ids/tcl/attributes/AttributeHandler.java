/*
 * Resolves attribute and configuration values for model objects by finding each object's element
 * through ObjectMapHandler and reading XPath values. getAttributeValueForObject first looks for a
 * user-defined XML attribute with the requested name on the element. Only if none exists does it
 * route by object type to a per-type helper that knows the supported names and where each value
 * lives. The handler and helpers are static, so each new instance replaces them for every other
 * instance and for the static getConfValueForObject. setIDSConfigHandler must be called before
 * names are read, because name clean-up consults preserve_names.
 */
package us.sollevo.ids.tcl.attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;

import us.sollevo.ids.tcl.DomExploreImpl.IDSElems;
import us.sollevo.ids.tcl.IDSConfigXMLHandler;
import us.sollevo.ids.tcl.ObjectMapHandler;
import us.sollevo.ids.tcl.core.IdsTemplate;

public class AttributeHandler {

    /*
     * Class Member Variables Declaration Section
     */
    private Document _DOM;
    /**
     * Shared by all instances and by the static methods; the last constructor call decides which
     * handler is used.
     */
    private static ObjectMapHandler objMapHandler;

    private static SystemAttributes systemAttrib;
    private static BoardAttributes boardAttrib;
    private static ChipAttributes chipAttrib;
    private static BlockAttributes blockAttrib;
    private static RegAttributes regAttrib;
    private static SectionAttributes sectionAttrib;
    private static FieldAttributes fieldAttrib;
    private static MemAttributes memAttrib;
    private IDSConfigXMLHandler confHandler;
    /**
     * Attribute names id and templateid, exposed as a read-only list built in the static block.
     */
    public static final List<String> propExclusion;
    static {
        List<String> tmpList = new ArrayList<String>();
        tmpList.add("id");
        tmpList.add("templateid");
        propExclusion = Collections.unmodifiableList(tmpList);
    }

    /*
     * Methods Definitions Section
     */
    /**
     * Constructor this will initialize AttributeHandler class
     *
     * @param dom -XML document to be parsed
     */
    public AttributeHandler(Document dom, ObjectMapHandler objMapHlr) {
        _DOM = dom;
        objMapHandler = objMapHlr;

        systemAttrib = new SystemAttributes(objMapHandler);
        boardAttrib = new BoardAttributes(objMapHandler);
        chipAttrib = new ChipAttributes(objMapHandler);
        blockAttrib = new BlockAttributes(objMapHandler);
        regAttrib = new RegAttributes(objMapHandler);
        sectionAttrib = new SectionAttributes(objMapHandler);
        fieldAttrib = new FieldAttributes(objMapHandler);
        memAttrib = new MemAttributes(objMapHandler);
    }

    public void setIDSConfigHandler(IDSConfigXMLHandler handler) {
        confHandler = handler;
    }

    /**
     * An indirect type reports the support of its direct one; unlisted object types report no
     * support.
     */
    private static boolean isAttribSupportedForObjType(IDSElems objType, String attribute) {
        boolean res = false;

        if (objType == IDSElems.system) {
            return systemAttrib.isAttribSupported(attribute);
        } else if (objType == IDSElems.board) {
            return boardAttrib.isAttribSupported(attribute);
        } else if (objType == IDSElems.chip) {
            return chipAttrib.isAttribSupported(attribute);
        } else if (objType == IDSElems.block) {
            return blockAttrib.isAttribSupported(attribute);
        } else if (objType == IDSElems.reg || objType == IDSElems.indirect_reg) {
            return regAttrib.isAttribSupported(attribute);
        } else if (objType == IDSElems.reggroup || objType == IDSElems.indirect_reggroup) {
            return sectionAttrib.isAttribSupported(attribute);
        } else if (objType == IDSElems.field || objType == IDSElems.indirect_field) {
            return fieldAttrib.isAttribSupported(attribute);
        } else if (objType == IDSElems.mem || objType == IDSElems.indirect_mem) {
            return memAttrib.isAttribSupported(attribute);
        } else {
            return res;
        }

    }

    /**
     * Returns the user-defined value if the element carries one, else null for names the type's
     * helper does not support, else the helper's value. Because the user-defined check comes
     * first, an XML attribute named doc on the element is returned instead of the doc child
     * element, and a value found that way skips the name clean-up below.
     */
    public String getAttributeValueForObject(IdsTemplate anyObj, String attribute) {
        String attribVal = null;
        String objXpath = "";
        IDSElems objType = objMapHandler.getObjType(anyObj);
        attribVal = "";

        String udpVal = getUserDefinedAttrForObject(anyObj, attribute);
        // Example: asking a block for "color" with no color attribute on its element returns null,
        // since BlockAttributes does not list it; helpers compare names exactly, so "Name" is
        // unsupported.
        if (udpVal == null && !isAttribSupportedForObjType(objType, attribute)) {
            return null;
        }

        if (udpVal == null) {
            objXpath = objMapHandler.getXPathByObj(anyObj);

            if (objType == IDSElems.system) {
                attribVal = systemAttrib.getAttributeValue(objXpath, attribute);
            } else if (objType == IDSElems.board) {
                attribVal = boardAttrib.getAttributeValue(objXpath, attribute);
            } else if (objType == IDSElems.chip) {
                attribVal = chipAttrib.getAttributeValue(objXpath, attribute);
            } else if (objType == IDSElems.block) {
                attribVal = blockAttrib.getAttributeValue(objXpath, attribute);
            } else if (objType == IDSElems.reg || objType == IDSElems.indirect_reg) {
                // An indirect register reads its indirect_ elements.
                boolean indirReg = objType == IDSElems.indirect_reg;
                attribVal = regAttrib.getAttributeValue(objXpath, attribute, indirReg);
            } else if (objType == IDSElems.reggroup || objType == IDSElems.indirect_reggroup) {
                boolean indirRegg = objType == IDSElems.indirect_reggroup;
                attribVal = sectionAttrib.getAttributeValue(objXpath, attribute, indirRegg);
            } else if (objType == IDSElems.field || objType == IDSElems.indirect_field) {
                boolean indirF = objType == IDSElems.indirect_field;
                attribVal = fieldAttrib.getAttributeValue(objXpath, attribute, indirF);
            } else if (objType == IDSElems.mem || objType == IDSElems.indirect_mem) {
                boolean indirMem = objType == IDSElems.indirect_mem;
                attribVal = memAttrib.getAttributeValue(objXpath, attribute, indirMem);
            }

            // Names are made identifier-like: with preserve_names true, "my reg-1" becomes
            // "my_reg1"; otherwise it becomes "myreg1". An object without a name gives null.
            if (attribute.equalsIgnoreCase("name") && attribVal != null) {

                // check for preserve_names configuration variable
                boolean presName = Boolean.valueOf(confHandler.getConfElemValue("preserve_names"));
                // Boolean.valueOf is true only for "true" in any letter case, so a missing or
                // different value strips all non-alphanumerics. Whitespace runs become underscores
                // before the strip, so they survive it.
                if (presName) {
                    attribVal = attribVal.replaceAll("[\\s]+", "_");
                    attribVal = attribVal.replaceAll("[^a-zA-Z0-9_]", "");
                } else {
                    attribVal = attribVal.replaceAll("[^a-zA-Z0-9]", "");
                }
            }

        } else {
            attribVal = udpVal;
        }
        return attribVal;

    }

    public String getUserDefinedAttrForObject(IdsTemplate anyObj, String attribute) {

        String usableXPath = null;
        String objXpath = objMapHandler.getXPathByObj(anyObj);
        String attrXPathEq = "/@" + attribute;
        usableXPath = objXpath.concat(attrXPathEq);

        String attribVal = objMapHandler.getXPathValue(usableXPath);
        return attribVal;

    }

    /**
     * Looks for a config child element named confElemName, starting at the object's element and
     * moving one level up on each miss. For "/system/board/chip" it tries
     * "/system/board/chip/config/x", then "/system/board/config/x", then "/system/config/x", and
     * stops when the path is empty. An empty value counts as unset, and if nothing is found the
     * result is "" rather than null.
     */
    public static String getConfValueForObject(IdsTemplate anyObj, String confElemName) {

        objMapHandler.getObjType(anyObj);
        String confVal = "";
        String confElemXpath = "/config/" + confElemName;
        String objXpath = objMapHandler.getXPathByObj(anyObj);

        // walk up the ancestors until one of them has the config value set
        while (objXpath.length() > 0) {

            String lookupPath = objXpath.concat(confElemXpath);
            confVal = objMapHandler.getXPathValue(lookupPath);
            if (confVal == null || confVal.equalsIgnoreCase("")) {
                objXpath = objXpath.replaceAll("/[^/]+$", "");
            } else {
                break;
            }
        }

        if (confVal == null) {
            confVal = "";
        }
        return confVal;

    }
}
