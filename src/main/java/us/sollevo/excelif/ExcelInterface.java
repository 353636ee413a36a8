package us.sollevo.excelif;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Node;

import us.sollevo.idsOoClone.IDSValidator;

public class ExcelInterface {

    /**
     * The attributes of the "name = value" properties written in { } code blocks of a doc text.
     */
    public static List<Attribute> getPropFromText(String text) {
        List<Attribute> props = new ArrayList<Attribute>();
        String code = IDSValidator.extractIDSCodeStringFromText(text);
        // Only attribute nodes are kept and any other node is dropped, so a text with none gives
        // an empty list.
        for (Node node : IDSValidator.convertFieldCodeStringToXML(code)) {
            if (node instanceof Attribute) {
                props.add((Attribute) node);
            }
        }
        return props;
    }
}
