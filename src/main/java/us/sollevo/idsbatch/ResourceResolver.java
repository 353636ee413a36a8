/*
 * Maps the systemId of an included schema onto a classpath resource by its last path segment, so a
 * schema loaded from a jar can reach its sibling schemas.
 */
package us.sollevo.idsbatch;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Resolves the schemas that a schema includes or imports from one classpath folder.
 */
public class ResourceResolver implements LSResourceResolver {

    private String resourceFolder;

    public ResourceResolver(String resourceFolder) {
        this.resourceFolder = resourceFolder;
    }

    public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
        if (systemId == null) {
            return null;
        }
        // Only the file name counts: systemId common/types.xsd with folder xsd/ loads
        // xsd/types.xsd, so resourceFolder needs its trailing slash.
        String name = systemId.substring(systemId.lastIndexOf('/') + 1);
        InputStream in = getClass().getClassLoader().getResourceAsStream(resourceFolder + name);
        // Returning null tells the parser to resolve the reference itself.
        if (in == null) {
            return null;
        }
        try {
            DOMImplementationLS ls = (DOMImplementationLS) DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
            LSInput input = ls.createLSInput();
            input.setByteStream(in);
            input.setPublicId(publicId);
            // Keeping the systemId lets relative references inside the loaded schema resolve
            // against it.
            input.setSystemId(systemId);
            return input;
        } catch (Exception ex) {
            return null;
        }
    }
}
