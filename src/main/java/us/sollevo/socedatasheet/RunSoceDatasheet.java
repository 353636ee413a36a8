/*
 * Holds settings shared by the datasheet factories, plus a development entry point that builds a
 * datasheet from a fixed annotated XRSL file with debug output on.
 */
package us.sollevo.socedatasheet;

import java.io.File;

import org.dom4j.Document;

public class RunSoceDatasheet {

    public static boolean isDebug = false;
    public static String soceDsHeaderImg;
    /**
     * Folder of the .docx templates; file names are appended to it directly, so setters add a
     * trailing separator.
     */
    public static String templateDir = null;
    public static boolean excludeProp = false,excludeDefine = false,excludeEnum = false,excludeVariant = false;

    public static void main(String[] args) {
        try {
            isDebug = true;
            Document xmlDoc = null;
            Document xrslDoc = SoceDatasheetGenerator.loadIPXACT(new File("E:\\Files\\Annotated_1 Chip.xrsl"));
            SoceDatasheetGenerator.createDatasheet(new File("E:\\Output.docx"), xmlDoc, "E:\\idsbatch\\idsbatch\\templates\\datasheet", xrslDoc);
        } catch (Exception ex) {
            System.out.println("Exception in main() : " + ex.getMessage());
        }
    }
}
