/*
 * Writes a dom4j document as plain text, one line per element: the root first, then, depth first,
 * each nested element whose name is in idsElementList. Each line holds nodetype=name; followed by
 * name=value; pairs for the element's attributes, with address values turned into upper-case hex.
 * Elements with other names are skipped together with their whole subtree.
 */
package us.sollevo.idsmac;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

import us.sollevo.commons.SollevoUtils;
import us.sollevo.idsbatch.IDSBatch;

public class IDSMacUtils {

	public static void xrslToTextFormat(File outFile, Document annotatedDoc) {

		// Create file; it is closed however the writing ends
		try (BufferedWriter out = new BufferedWriter(new FileWriter(outFile))) {

			Element rootElem = annotatedDoc.getRootElement();
			out.write("nodetype=" + rootElem.getName() + ";");
			writeLog(rootElem.attributes(), out);

			iterateDom(out, rootElem);

		} catch (Exception ex) {
			System.err.println("ERROR-B: Unable to write " + outFile + " : " + ex);
        }
	}

	private static void writeLog(List<Attribute> attrList, BufferedWriter out) throws IOException {

		for (Attribute attr : attrList) {
			String attrVal = attr.getValue();
			String attrName = attr.getName();

			if (attrName.equals("address") || attrName.equals("endaddress")) {
				// Multiplying by 8 before dividing by IDSBatch.unit keeps integer precision: with
				// a unit of 32, the value 5 gives 40/32 = 1, written 0x1, whereas dividing first
				// would give 0. A converted value that is not a decimal long throws, which ends
				// the whole file write at the catch above.
				long val = Long.parseLong(SollevoUtils.convertToIDSNumericType(attrVal)) * 8 / IDSBatch.unit;
				attrVal = "0x" + Long.toHexString(val).toUpperCase();
			}
			out.write(attrName + "=" + attrVal + ";");
		}

		out.write("\n");
	}

	private static void iterateDom(BufferedWriter out, Element node) throws IOException {
		List<Element> children = node.elements();
		for (Element child : children) {
			if (idsElementList.contains(child.getName())) {
				out.write("nodetype=" + child.getName() + ";");
				writeLog(child.attributes(), out);
				iterateDom(out, child);
			}
		}
	}

	final static List<String> idsElementList = new ArrayList<>();

	static {
		idsElementList.add("system");
		idsElementList.add("board");
		idsElementList.add("chip");
		idsElementList.add("block");
		idsElementList.add("section");
		idsElementList.add("reg");
	}
}
