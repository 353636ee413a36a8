/*
 * Helper routines for the ISS/IPS compiler working on dom4j trees and shared static state.
 * parseISSIntermediateXML and xmlInputToCProgram both flatten rows of command, step, value and doc
 * cells into lines such as step=value//"command" followed by doc text; the first uses a fixed cell
 * order, the second the order of the cells in the XML. cmndDocAdded attaches command and doc text
 * to the current ISSDataStructure.row, using the assignment held in
 * XMLGenerator.AssignmentExpression. convertToVariable, setArray and SetTextORNumber turn
 * expression text into word tokens and EXPRESSION, ITRBASE and ITRINDEX elements, and setArray
 * leaves its results in static fields.
 */
package us.sollevo.issandips;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import us.sollevo.excelif.ExcelInterface;

public class ExternalTaskMethodds {

    /**
     * Returns the statement text for all row elements, or null when the input is not well-formed
     * XML or a row throws; compile reports null as unreadable input.
     */
    public static String parseISSIntermediateXML(String xmlInput) {

        String issCode = null;
        try {
            Document xmlDoc = DocumentHelper.parseText(xmlInput);

            if (xmlDoc != null) {
                /* Get All Row elements */
                List<Element> rowElemList = xmlDoc.selectNodes("//row");
                StringBuilder code = new StringBuilder();
                for (Element rowElem : rowElemList) {
                    Element commandElem = rowElem.element("command");
                    Element stepElem = rowElem.element("step");
                    Element valueElem = rowElem.element("value");
                    Element docElem = rowElem.element("doc");
                    String standardCommand = null;

                    if (commandElem != null) {
                        String commandValue = commandElem.getText();
                        // The five listed commands are held back and written later as a quoted
                        // trailing comment; any other command is copied as its own line. The text
                        // is not trimmed, so spaces around these names send them to the copy
                        // branch.
                        if (commandValue.equalsIgnoreCase("write")
                                || commandValue.equalsIgnoreCase("call")
                                || commandValue.equalsIgnoreCase("wait")
                                || commandValue.equalsIgnoreCase("write_1_clr")
                                || commandValue.equalsIgnoreCase("write_1_set")) {
                            standardCommand = commandValue;
                        } else {
                            code.append(commandValue);
                            code.append(System.getProperty("line.separator"));
                        }
                    }

                    // Example: command write, step CTRL.EN, value 1 and no doc give
                    // CTRL.EN=1//"write" plus a line separator. When a doc cell exists, the
                    // separator is held back so the doc text lands on the same line.
                    if (stepElem != null && valueElem != null) {
                        String value = valueElem.getTextTrim();
                        String stepVal = stepElem.getText();
                        code.append(stepVal).append("=").append(value);
                        if (standardCommand != null) {
                            code.append("//").append("\"").append(standardCommand).append("\"");
                        }
                        if (docElem == null) {
                            code.append(System.getProperty("line.separator"));
                        }
                    } else if (stepElem != null && standardCommand.equalsIgnoreCase("wait")) {
                        String stepVal = stepElem.getText();
                        code.append(standardCommand).append("=").append(stepVal);
                        code.append("//").append("\"").append(standardCommand).append("\"");
                        if (docElem == null) {
                            code.append(System.getProperty("line.separator"));
                        }
                    } else if (stepElem != null && standardCommand.equalsIgnoreCase("call")) {
                        Element refpathElem = rowElem.element("refpath");
                        String stepVal = stepElem.getText();
                        // A call step gets () only when it does not already end in a closing
                        // parenthesis, so init becomes init() and init(3) stays as it is.
                        if (stepVal.trim().endsWith(")")) {
                            code.append(stepVal);
                        } else {
                            code.append(stepVal).append("()");
                        }
                        // With an xrsl_path attribute, the quoted path follows //. Otherwise a
                        // bare // is written when a doc follows, because the doc block below adds
                        // // only for rows without a listed command. Example: call, step init and
                        // doc setup give init()//setup.
                        if (refpathElem != null && refpathElem.attribute("xrsl_path") != null) {
                            code.append("//").append("\"").append(refpathElem.attributeValue("xrsl_path")).append("\"");
                        } else if (docElem != null) {
                            code.append("//");
                        }
                        if (docElem == null) {
                            code.append(System.getProperty("line.separator"));
                        }
                    }

                    // Line breaks inside the doc become spaces so the comment stays on one line;
                    // with a listed command, the doc follows the quoted command directly, as in
                    // CTRL.EN=1//"write"enable.
                    if (docElem != null) {
                            if (standardCommand == null) {
                                code.append("//");
                            }
                            code.append(docElem.getText().replaceAll("\n", " "));
                            code.append(System.getProperty("line.separator"));
                    }
                }
                issCode = code.toString();
            }
            return issCode;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns statement text for a seqsteps document, the input itself when it is not XML or when
     * processing throws, and an empty string for XML with any other root element.
     */
    public static String xmlInputToCProgram(String xmlInput) {
        /*
         * Check xmlInput is text formatted (OR) In XML Format with default
         * element sequence
         */
        boolean XMLflag = false;
        String COMMAND = "command";
        String STEP = "step";
        String VALUE = "value";
        String DOC = "doc";
        StringBuilder strbuffer = new StringBuilder();
        try {
            /* If xmlInput XML or not */
            try {
                // This parse only decides whether the text is XML. Non-XML text that contains
                // </command> is reported as malformed and then passed through unchanged.
                if (DocumentHelper.parseText(xmlInput) != null) {
                    XMLflag = true;
                }
            } catch (Exception ex) {
                XMLflag = false;
                if (xmlInput.contains("</command>")) {
                    System.out.println("ERROR:B input is not in proper xml format..!!");
                }
            }
            /*
             * If xmlInput is not in xml format return same xmlinput to procced
             * further process
             */
            if (!XMLflag) {
                return xmlInput;
            }
            Document document = DocumentHelper.parseText(xmlInput);

            Element root = document.getRootElement();
            /* Read parent element of xmlInput should be "seqsteps" */
            if (root.getName().equalsIgnoreCase("seqsteps")) {
                // Rows are the root's direct children, and cells are handled in document order, so
                // a value cell placed before its step puts =value ahead of the step text.
                Iterator rows = root.elementIterator();
                while (rows.hasNext()) {
                    // Both are reset per row, so a command cell affects only the cells after it in
                    // the same row.
                    boolean isAssignmentCommand = false;
                    String commandValue = "";
                    Element rowElem = (Element) rows.next();
                    Iterator cells = rowElem.elementIterator();
                    while (cells.hasNext()) {
                        Element cellElem = (Element) cells.next();
                        String cellName = cellElem.getName();

                        if (cellName.equalsIgnoreCase(COMMAND)) {
                            commandValue = cellElem.getText().trim().replaceAll("[\"]", "");
                            if (commandValue.equalsIgnoreCase("write")
                                    || commandValue.equalsIgnoreCase("call")
                                    || commandValue.equalsIgnoreCase("wait")
                                    || commandValue.equalsIgnoreCase("write_1_clr")
                                    || commandValue.equalsIgnoreCase("write_1_set")) {
                                isAssignmentCommand = true;
                            } else {
                                strbuffer.append(commandValue);
                                strbuffer.append("\n");
                            }
                        } else if (cellName.equalsIgnoreCase(STEP)) {
                            strbuffer.append(cellElem.getText());
                            // A step with neither a value nor a doc ends its row here.
                            if (cellElem.getParent().element(VALUE) == null && cellElem.getParent().element(DOC) == null && isAssignmentCommand) {
                                // In a row with one cell of each kind, exactly one of the step,
                                // value and doc branches ends the line and quotes commandValue.
                                // Example: write, step A and value 5 with no doc give
                                // A=5//"write".
                                commandValue = "\"" + commandValue + "\"";
                                strbuffer.append("//").append(commandValue);
                                strbuffer.append(System.getProperty("line.separator"));
                            }
                        } else if (cellName.equalsIgnoreCase(VALUE)) {
                            strbuffer.append("=").append(cellElem.getText());
                            if (cellElem.getParent().element(DOC) == null && isAssignmentCommand) {
                                commandValue = "\"" + commandValue + "\"";
                                strbuffer.append("//").append(commandValue);
                                strbuffer.append(System.getProperty("line.separator"));
                            }
                        } else if (cellName.equalsIgnoreCase(DOC)) {
                            // For rows with other commands, only a doc cell ends the line: command
                            // X, step A, value 1 and doc note give X, then A=1//note.
                            if (isAssignmentCommand) {
                                commandValue = "\"" + commandValue + "\"";
                                strbuffer.append("//").append(commandValue).append(cellElem.getText());
                            } else {
                                strbuffer.append("//").append(cellElem.getText());
                            }
                            strbuffer.append(System.getProperty("line.separator"));
                        }
                    }
                }
                xmlInput = strbuffer.toString();

            } else {
                System.out.println("ERROR:B Top element of xml input must be seqsteps..!!");
                return "";
            }

            return xmlInput;
        } catch (Exception ex) {
            /* return same xmlinput if any exception occured in this method */
            System.out.println("ERROR:B " + ex.getMessage() + " occured at xmlInputCProgram method..!!");
            return xmlInput;
        }
    }

    /**
     * Quotes are stripped from both texts first. A row without SUBROUTINE that has a held
     * assignment gets a command attribute and doc, a subroutine row gets a refpath, and any other
     * row gets the doc alone; properties parsed from the doc are then added to the row as
     * attributes. Nothing happens when ISSDataStructure.row is null, and any exception, such as
     * one from a null text, is only printed.
     */
    public static void cmndDocAdded(String commandText, String docText) {
        try {
            commandText = commandText.replaceAll("\"", "");
            docText = docText.replaceAll("\"", "");
            String propText = "";
            if (ISSDataStructure.row != null) {
                Element subRoutineElem = ISSDataStructure.row.element("SUBROUTINE");
                if (XMLGenerator.AssignmentExpression != null && subRoutineElem == null) {
                    // The row is read from the assignment before the wait branch detaches it;
                    // after detach the assignment has no parent, and WAIT could not be placed.
                    Element rowElem = XMLGenerator.AssignmentExpression.getParent();
                    if (!commandText.isEmpty()) {
                        XMLGenerator.AssignmentExpression.addAttribute("command", commandText);
                        if (commandText.equalsIgnoreCase("wait")) {
                            String waitTime = "";
                            if (XMLGenerator.AssignmentExpression.element("RHS") != null
                                    && XMLGenerator.AssignmentExpression.element("RHS").element("EXPRESSION") != null) {
                                // If RHS or its EXPRESSION child is missing, the wait time stays
                                // empty.
                                waitTime = XMLGenerator.AssignmentExpression.element("RHS").element("EXPRESSION").elementText("EXPRESSION");
                            }
                            try {
                                XMLGenerator.AssignmentExpression.detach();
                            } catch (Exception ex) {
                            }
                            Element waitElem = rowElem.addElement("WAIT");
                            waitElem.addAttribute("timeunit", "ns");
                            waitElem.setText(waitTime);
                        }
                    }
                    if (!docText.isEmpty()) {
                        rowElem.addElement("doc").setText(docText.replaceAll("//", ""));
                    }
                    propText = commandText;
                } else if (subRoutineElem != null && subRoutineElem.getParent() != null) {
                    // For a subroutine call, the command text, already stripped of quotes, is
                    // stored as a refpath element beside the SUBROUTINE element.
                    subRoutineElem.getParent().addElement("refpath").setText(commandText);
                } else {
                    if (!docText.isEmpty()) {
                        ISSDataStructure.row.addElement("doc").setText(docText);
                    }
                    commandText = docText;
                }
                List<Attribute> allPropInDoc = ExcelInterface.getPropFromText(docText);
                if (allPropInDoc != null) {
                    ListIterator<Attribute> attrIter = allPropInDoc.listIterator();
                    while (attrIter.hasNext()) {
                        Attribute attr = attrIter.next();
                        ISSDataStructure.row.add(attr);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("ERROR:B " + ex.getMessage() + " occured at cmndDocAdded Method..!!");
        }

    }

    /**
     * Comparison operators become word tokens and all spaces are dropped, so a comparison reads as
     * one name that ListMinterms later splits back. Two-character operators are replaced before
     * their one-character prefixes, so a <= 3 becomes a_ips_LTEQ_3 and not a_ips_LT_=3.
     */
    public static String convertToVariable(String input) {
        input = input.replace("==", "_ips_EQ_").replace(" ", "").trim();//replace '==' by '_ips_EQ_'
        input = input.replace("!=", "_ips_NEQ_").replace(" ", "").trim();//replace '!=' by '_ips_NEQ_'
        input = input.replace("<=", "_ips_LTEQ_").replace(" ", "").trim();//replace '<=' by '_ips_LTEQ_'
        input = input.replace("<", "_ips_LT_").replace(" ", "").trim();//replace '<' by '_ips_LT_'
        input = input.replace(">=", "_ips_GTEQ_").replace(" ", "").trim();//replace '>=' by '_ips_GTEQ_'
        input = input.replace(">", "_ips_GT_").replace(" ", "").trim();//replace '>' by '_ips_GT_'

        return input;

    }

    //For Array Support 
    static boolean debugProcess = true;
    static boolean arrayExpFlag = false;
    static boolean multiDimArrayFlag = false;
    static Element ITRINDEX = null;

    /**
     * Example: buf[3] gives ITRBASE buf of type id and ITRINDEX 3, while buf[i+1] leaves ITRINDEX
     * empty and sets arrayExpFlag. Text such as m[1][2] only sets multiDimArrayFlag and adds no
     * elements. This method only ever sets the flags to true.
     */
    public static void setArray(String Text, Element ElemToAdd) { // this function creates xml intermidiate code and add that code to ElemToAdd parameter
        String expValue = Text;
        if (expValue.matches("\\w+\\s?\\[[\\d|\\w]+[[+-/*:][\\d|\\w]+]*\\s?\\]")) {
            if (debugProcess) {
                System.out.println("I'm entered in single dim array fix.." + expValue);
            }
            String arrayString[] = expValue.split("\\[");
            ElemToAdd.addElement("ITRBASE").addAttribute("type", "id").setText(arrayString[0]);
            String itrIndexText = arrayString[1].replace("]", "");
            ITRINDEX = ElemToAdd.addElement("ITRINDEX"); //create tag and update this global variable ITRINDEX with instance of ITRINDEX
            // Plain indexes such as 3, 0x1, idx, cfg.n or 3:0 are written as text; anything else,
            // such as i+1, goes to the flag.
            if (itrIndexText.matches("[a-z0-9A-F]\\'(b|h)[0-9]+")
                    | itrIndexText.matches("[0-9]+")
                    | itrIndexText.matches("[0-9][x][0-9]*")
                    | itrIndexText.matches("\\w+(\\.?\\w+)*")
                    | itrIndexText.matches("\\d[':'|\\d]*")) //fill the tag entry with whatupdated text by regex match
            {
                ITRINDEX.setText(itrIndexText);
            } else {
                arrayExpFlag = true; // this flag is update when XML generation fitted postfix expression inside the ITRINDEX tag
            }
        } else if (expValue.matches("\\w+\\s?[\\[[\\d|\\w]+[[+-/*][\\d|\\w]+]+\\s?\\]]+")) {
            multiDimArrayFlag = true; // yet to implement this part
            if (debugProcess) {
                System.out.println("I'm entered in multi dim array fix..");
            }
        }
    }
    static boolean additiveInisideITRINDEX = false;

    /**
     * Adds an EXPRESSION child for a number (sized like 8'hFF, decimal like 42, or hex like 0xFF)
     * or a dotted identifier; other text, such as a+b, adds nothing. In lock mode numbers carry no
     * type attribute. Otherwise numbers are typed number, and an identifier is nested two
     * EXPRESSION levels deep unless ElemToAdd is itself an EXPRESSION, so the id always sits
     * inside an EXPRESSION element.
     */
    public static void SetTextORNumber(String Text, Element ElemToAdd) {
        if (CodeParser._ipsLock.equalsIgnoreCase("lock")) {
            String expValue = Text.trim();
            try {
                if (expValue.matches("[0-9]+\\'(b|h)[a-f0-9A-F]+")
                        | expValue.matches("[0-9]+")
                        | expValue.matches("[0-9][x][a-f0-9A-F]+")) {
                    ElemToAdd.addElement("EXPRESSION").setText(expValue);
                } else if (expValue.matches("\\w+(\\.?\\w+)*")) {
                    ElemToAdd.addElement("EXPRESSION").addAttribute("type", "id").setText(expValue);
                }
            } catch (Exception ex) {
                System.out.println("ERROR:V " + ex.getMessage() + " occured at class HandledPstfix..!!");
            }
        } else {
            String expValue = Text.trim();
            try {
                if (expValue.matches("[0-9]+\\'(b|h)[a-f0-9A-F]+")
                        | expValue.matches("[0-9]+")
                        | expValue.matches("[0-9][x][a-f0-9A-F]+")) {
                    ElemToAdd.addElement("EXPRESSION").addAttribute("type", "number").setText(expValue);
                } else if (expValue.matches("\\w+(\\.?\\w+)*")) {
                    if (ElemToAdd.getName().equalsIgnoreCase("EXPRESSION")) 
                    {
                        ElemToAdd.addElement("EXPRESSION").addAttribute("type", "id").setText(expValue);
                    } else {
                        ElemToAdd.addElement("EXPRESSION").addElement("EXPRESSION").addAttribute("type", "id").setText(expValue);
                    }
                }
            } catch (Exception ex) {
                System.out.println("ERROR:V " + ex.getMessage() + " occured at class HandledPstfix..!!");
            }
        }
    }
}
