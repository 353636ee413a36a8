package us.sollevo.ids.tcl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

import us.sollevo.ids.tcl.DomExploreImpl.IDSElems;
import us.sollevo.ids.tcl.core.IdsTemplate;

/**
 * Gives each object element of an xrsl document (those named after an IDSElems constant, a
 * section being a reggroup) an IdsTemplate, and resolves objects, their XPaths and XPath values.
 */
public class ObjectMapHandler {

    private Document dom;
    /**
     * IdsTemplate has no equals or hashCode of its own, so each element's object is a distinct
     * key.
     */
    private Map<IdsTemplate, Element> objElems = new HashMap<IdsTemplate, Element>();
    private Map<Node, IdsTemplate> elemObjs = new HashMap<Node, IdsTemplate>();

    public ObjectMapHandler(Document dom) {
        this.dom = dom;
        addObjects(dom.getRootElement());
    }

    /**
     * Walks every element, also those below non-object elements, so an object nested in a doc
     * element still gets one.
     */
    private void addObjects(Element elem) {
        if (typeOfElem(elem) != null) {
            IdsTemplate obj = new IdsTemplate();
            objElems.put(obj, elem);
            elemObjs.put(elem, obj);
        }
        for (Object child : elem.elements()) {
            addObjects((Element) child);
        }
    }

    private static IDSElems typeOfElem(Element elem) {
        // Any "section" inside the name is replaced, so "indirect_section" maps to
        // indirect_reggroup.
        String name = elem.getName().replace("section", "reggroup");
        for (IDSElems type : IDSElems.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    public IDSElems getObjType(IdsTemplate obj) {
        // obj must come from this handler, since an unknown one has no element here.
        return typeOfElem(objElems.get(obj));
    }

    /**
     * The element's unique path, e.g. "/chip/block[2]/reg"; without its last step it is the
     * parent's path.
     */
    public String getXPathByObj(IdsTemplate obj) {
        return objElems.get(obj).getUniquePath();
    }

    /** The object of the first element the XPath selects, null when that is no object. */
    public IdsTemplate getObjByXPath(String xpath) {
        return elemObjs.get(dom.selectSingleNode(xpath));
    }

    /** The objects directly below the object, in document order. */
    public List<IdsTemplate> getChildObjs(IdsTemplate obj) {
        List<IdsTemplate> children = new ArrayList<IdsTemplate>();
        // Only direct child elements count, so an object below a non-object child is not listed.
        for (Object child : objElems.get(obj).elements()) {
            if (elemObjs.containsKey(child)) {
                children.add(elemObjs.get(child));
            }
        }
        return children;
    }

    /** The text of the first node the XPath selects, null when it selects none. */
    public String getXPathValue(String xpath) {
        Node node = dom.selectSingleNode(xpath);
        if (node == null) {
            return null;
        }
        // Unlike configuration settings, this text is not trimmed.
        return node.getText();
    }
}
