/*
 * Checks CodeParser.compile. Given C-like statement text (mode "ips") or row XML, it produces a
 * SEQUENCE of ROW elements. Right-hand sides come out as postfix EXPRESSION lists, conditions as
 * MINTERMS/TERM/VARIABLE, and //"command" comments as command and doc data. The results are parsed
 * again and read with XPath. The last test also covers saving the output file and
 * ExternalTaskMethodds.xmlInputToCProgram, which turns row XML back into statement text.
 */
package us.sollevo.issandips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Document compile(String input, String lock) throws Exception {
        // A new ISSDataStructure is built before every compile in this class; its static doc is
        // read later when the output file is saved.
        new ISSDataStructure();
        return DocumentHelper.parseText(CodeParser.compile(input, lock));
    }

    /** The texts, or for OPERATOR elements the operator, of the nodes the XPath selects, joined by spaces. */
    private static String texts(Document doc, String xpath) {
        StringBuilder sb = new StringBuilder();
        for (Object node : doc.selectNodes(xpath)) {
            // Attribute nodes contribute their values, so unions of attributes and elements read
            // as one space-separated string.
            sb.append(sb.length() > 0 ? " " : "").append(((Node) node).getText());
        }
        return sb.toString();
    }

    @Test
    public void compilesStatementText() throws Exception {
        // Row 1 takes "write" from the quoted comment; the braces inside the comment also set a
        // delay attribute of 5 while staying in the doc text.
        Document doc = compile("REG.F = 5//\"write\"set it {delay = 5}\n"
                + "x = a + b * (c - 1) << 2\n"
                + "y = arr[i+1] & 4'h5;\n"
                + "init(1)//\"dir/.ids/init.xrsl\"\n"
                + "wait = 100//\"wait\"\n"
                + "//a note\n"
                + "if (REG.F == 1 && b != 2 || c < 3 && !d) {\n  A = 1\n} else if (e <= 4 || f > 5 || g >= 6) A = 2\nelse {\n  A = 0x1F\n}\n", "ips");
        assertEquals("write", texts(doc, "/SEQUENCE/ROW[1]/ASSIGNMENT/@command"));
        assertEquals("REG.F", texts(doc, "/SEQUENCE/ROW[1]/ASSIGNMENT/LHS//EXPRESSION[@type='id']"));
        assertEquals("set it {delay = 5}", texts(doc, "/SEQUENCE/ROW[1]/doc"));
        assertEquals("5", texts(doc, "/SEQUENCE/ROW[1]/@delay"));
        // Postfix order shows precedence: the parenthesised c - 1 first, then the multiply, then
        // the add, and the shift last.
        assertEquals("a b c 1 - * + 2 <<", texts(doc, "/SEQUENCE/ROW[2]/ASSIGNMENT/RHS/EXPRESSION/*"));
        // The array index sits in an ITRINDEX child, and 4'h5 is kept as written with type
        // "number".
        assertEquals("arr i 1 + 4'h5 &", texts(doc, "/SEQUENCE/ROW[3]/ASSIGNMENT/RHS/EXPRESSION/*[not(self::ITRINDEX)] | /SEQUENCE/ROW[3]//ITRINDEX//*[text()]"));
        assertEquals("number", texts(doc, "/SEQUENCE/ROW[3]//EXPRESSION[.=\"4'h5\"]/@type"));
        // init(1) becomes a SUBROUTINE named init with argument 1, and the quoted path becomes
        // refpath.
        assertEquals("1 init dir/.ids/init.xrsl", texts(doc, "/SEQUENCE/ROW[4]/SUBROUTINE/@name | /SEQUENCE/ROW[4]//EXPRESSION[@type] | /SEQUENCE/ROW[4]/refpath"));
        assertEquals("100", texts(doc, "/SEQUENCE/ROW[5]/WAIT"));
        // A //"wait" comment turns wait = 100 into a WAIT of 100 with no assignment.
        assertNull(doc.selectSingleNode("/SEQUENCE/ROW[5]/ASSIGNMENT"));
        assertEquals("a note", texts(doc, "/SEQUENCE/ROW[6]/doc"));

        // && binds tighter than ||, so the condition becomes two terms: (REG.F == 1, b != 2) and
        // (c < 3, !d).
        String terms = "/SEQUENCE/ROW[7]/IF/MINTERMS/TERM";
        assertEquals(2, doc.selectNodes(terms).size());
        assertEquals("REG.F:BEQUAL:1 b:NEQUAL:2", vars(doc, terms + "[VARIABLE/@name='b']"));
        // !d gives variable d with no type and the value 0.
        assertEquals("c:LT:3 d::0", vars(doc, terms + "[VARIABLE/@name='c']"));
        assertEquals("1", texts(doc, "/SEQUENCE/ROW[7]/IF/ROW//RHS//EXPRESSION[@type]"));
        // The else-if is nested as an IF inside the ELSE row, and each comparison maps to LTEQUAL,
        // GT or GTEQUAL.
        String elseIf = "/SEQUENCE/ROW[7]/IF/ELSE/ROW/IF";
        assertEquals("e:LTEQUAL:4 f:GT:5 g:GTEQUAL:6", vars(doc, elseIf + "/MINTERMS/TERM"));
        assertEquals("2", texts(doc, elseIf + "/ROW//RHS//EXPRESSION[@type]"));
        assertEquals("0x1F", texts(doc, elseIf + "/ELSE/ROW//RHS//EXPRESSION[@type]"));
    }

    @Test
    public void negatedComparisonsCommentsBeforeElseAndArrayNames() throws Exception {
        Document doc = compile("if (!(A.B == 1) && !(c > 3)) X = 1\n", "ips");
        // Negation flips the comparison: !(==) gives NEQUAL and !(>) gives LTEQUAL.
        assertEquals("A.B:NEQUAL:1 c:LTEQUAL:3", vars(doc, "/SEQUENCE/ROW[1]/IF/MINTERMS/TERM"));

        doc = compile("if (A == 1) X = 1 //\"write\"set it\nelse X = 2\n", "ips");
        // The comment belongs to the branch's row, and the else on the next line still joins the
        // same IF, so there is one top-level row.
        assertEquals(1, doc.selectNodes("/SEQUENCE/ROW").size());
        assertEquals("write set it", texts(doc, "/SEQUENCE/ROW/IF/ROW/ASSIGNMENT/@command | /SEQUENCE/ROW/IF/ROW/doc"));
        assertEquals("2", texts(doc, "/SEQUENCE/ROW/IF/ELSE/ROW//RHS//EXPRESSION[@type]"));

        doc = compile("stick[0] = 1\ntick_cnt[1] = 2\n", "ips");
        // Each left-hand side is split into an array name and its index.
        assertEquals("stick 0 tick_cnt 1", texts(doc, "/SEQUENCE/ROW/ASSIGNMENT/LHS/*"));
    }

    private static String vars(Document doc, String termsXpath) {
        StringBuilder sb = new StringBuilder();
        List<?> vars = doc.selectNodes(termsXpath + "/VARIABLE");
        for (Object v : vars) {
            org.dom4j.Element e = (org.dom4j.Element) v;
            // Each VARIABLE is written as name:type:value, with a missing type shown as empty.
            sb.append(sb.length() > 0 ? " " : "").append(e.attributeValue("name") + ":" + e.attributeValue("type", "") + ":" + e.getText());
        }
        String[] parts = sb.toString().split(" ");
        // Sorting makes the result independent of the order of terms and variables.
        java.util.Arrays.sort(parts);
        return String.join(" ", parts);
    }

    @Test
    public void compilesRowXmlAndTheLockLock() throws Exception {
        // Rows carry command, step, value and doc. A command of "if (...) {" opens a block and "}"
        // closes it, so the three rows between them fold into one IF. That leaves five top-level
        // rows.
        Document doc = compile("<seq><row><command>write</command><step>REG.F</step><value>4'h5</value><doc>set it</doc></row>"
                + "<row><command>wait</command><step>100</step></row>"
                + "<row><command>call</command><step>init</step><refpath xrsl_path=\"dir/.ids/init.xrsl\"/></row>"
                + "<row><command>if (REG.F &gt;= 1) {</command></row>"
                + "<row><command>write</command><step>A</step><value>1</value></row><row><command>}</command></row>"
                + "<row><command>call</command><step>reset</step><doc>set REG = 0 first</doc></row></seq>", "\"iss\"");
        assertEquals("write", texts(doc, "/SEQUENCE/ROW[1]/ASSIGNMENT/@command"));
        assertEquals("4'h5 set it", texts(doc, "/SEQUENCE/ROW[1]//RHS//EXPRESSION[@type] | /SEQUENCE/ROW[1]/doc"));
        assertEquals("100", texts(doc, "/SEQUENCE/ROW[2]/WAIT"));
        assertEquals("init dir/.ids/init.xrsl", texts(doc, "/SEQUENCE/ROW[3]/SUBROUTINE/@name | /SEQUENCE/ROW[3]/refpath"));
        assertEquals("1 REG.F GTEQUAL", texts(doc, "/SEQUENCE/ROW[4]/IF/MINTERMS/TERM/VARIABLE/@* | /SEQUENCE/ROW[4]/IF/MINTERMS/TERM/VARIABLE"));
        assertEquals("write", texts(doc, "/SEQUENCE/ROW[4]/IF/ROW/ASSIGNMENT/@command"));
        assertEquals(5, doc.selectNodes("/SEQUENCE/ROW").size());
        // The "=" inside the doc of a call row does not become an assignment.
        assertEquals("reset", texts(doc, "/SEQUENCE/ROW[5]/SUBROUTINE/@name"));

        doc = compile("b = 0x10 + c", "lock");
        // In "lock" mode the number 0x10 has no type attribute, unlike the typed numbers produced
        // by "ips".
        assertEquals("0x10", texts(doc, "//RHS/EXPRESSION/EXPRESSION[not(@type)]"));
    }

    @Test
    public void syntaxErrorOutputFileAndRowText() throws Exception {
        PrintStream oldErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            // Parsing goes on after the syntax error: the second statement still yields its row
            // with value 1.
            Document doc = compile("a = = 5\nb = 1", "ips");
            assertTrue(err.toString(), err.toString().contains("line 2:4"));
            assertEquals("1", texts(doc, "/SEQUENCE/ROW[2]//RHS//EXPRESSION[@type]"));
            new ISSDataStructure();
            // Unfinished row XML yields an empty string and a parsing exception message.
            assertEquals("", CodeParser.compile("<seqsteps><row>", "iss"));
            assertTrue(err.toString(), err.toString().contains("Error-P : File Parsing Exception"));
        } finally {
            System.setErr(oldErr);
        }
        File dir = tmp.newFolder("dir");
        // Output goes to a sibling folder named after the base name plus "_output", holding
        // base_output.xml that ends with the compiled root XML.
        SaveOutputFiles.writeStrToFile(new File(dir, "mytxtfile.txt").getPath());
        String saved = new String(Files.readAllBytes(new File(dir, "mytxtfile_output/mytxtfile_output.xml").toPath()), "UTF-8");
        assertTrue(saved.endsWith(ISSDataStructure.doc.getRootElement().asXML()));
        File bare = new File("codeparsertest_output");
        try {
            // A bare file name puts the output folder in the working directory, so it is deleted
            // in finally.
            SaveOutputFiles.writeStrToFile("codeparsertest.txt");
            assertTrue(new File(bare, "codeparsertest_output.xml").exists());
        } finally {
            new File(bare, "codeparsertest_output.xml").delete();
            bare.delete();
        }

        // Call rows become name//"call" plus doc, write rows become step=value//"write", and wait
        // rows become step=value//"wait". Platform line separators are normalised before
        // comparing.
        assertEquals("init//\"call\"\nreset//\"call\"reset all\nREG=5//\"write\"doc\nwait=100//\"wait\"\n", ExternalTaskMethodds.xmlInputToCProgram(
                "<seqsteps><row><command>call</command><step>init</step></row><row><command>call</command><step>reset</step><doc>reset all</doc></row>"
                        + "<row><command>write</command><step>REG</step><value>5</value><doc>doc</doc></row>"
                        + "<row><command>wait</command><step>wait</step><value>100</value></row></seqsteps>").replace(System.getProperty("line.separator"), "\n"));
        // Text that is not row XML comes back unchanged, while XML without rows gives an empty
        // string.
        assertEquals("a = 1", ExternalTaskMethodds.xmlInputToCProgram("a = 1"));
        assertEquals("", ExternalTaskMethodds.xmlInputToCProgram("<other/>"));
    }
}
