/*
 * Turns row text into XML through an ANTLR lexer and parser whose tree is walked by an
 * XMLGenerator listener; the output is then read from the shared ISSDataStructure.root. compile
 * stores the lock in the static _ipsLock before parsing starts, and
 * ExternalTaskMethodds.SetTextORNumber reads that field to decide how literals are written. Lexer
 * or parser exceptions are printed and turned into an empty result.
 */
package us.sollevo.issandips;

import java.io.File;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import us.sollevo.idsbatch.IDSBatch;

public class CodeParser {

    public static String _ipsLock = "";
    /**
     * Copied from IDSBatch.debug once, when CodeParser is initialized.
     */
    public static boolean debug = IDSBatch.debug;

    /**
     * Compiles row code into XML. With lock "iss" the input is first turned from intermediate XML
     * into statement text by parseISSIntermediateXML. Input that cannot be read gives "".
     */
    public static String compile(String input, String lock) {

        if (debug) {
            System.out.println("Call iss/ips compiler: Iss/ips row code : \n" + input);
        }

        // Quotes and surrounding spaces are removed, so "iss" and iss both select the
        // intermediate-XML path; a null lock throws NullPointerException, which compile does not
        // catch.
        _ipsLock = lock.replace("\"", "").trim();
        if (_ipsLock.equalsIgnoreCase("iss")) {
            String issCode = ExternalTaskMethodds.parseISSIntermediateXML(input);
            if (issCode == null) {
                System.err.println("Error-P : File Parsing Exception: the row XML cannot be read");
                return "";
            }
            // Every backtick and apostrophe becomes the word tick, so a sized literal such as
            // 8'h1F reaches the lexer as 8tickh1F.
            input = issCode.replaceAll("`|'", "tick");

            if (debug) {
                System.out.println("After 1st pass of iss compiler : \n" + input);
            }
        }
        String xmloutput = parser(input);
        if (debug) {
            System.out.println("Done iss/ips compilation \n" + xmloutput);
        }

        return xmloutput;
    }

    private static String parser(String input) {
        String startDefaultInput = "void main() {";
        String endDefaultInput = "}";
        // Wrapping the rows in a main body lets the compilationUnit rule accept bare statements.
        input = startDefaultInput.trim() + "\n" + input + "\n" + endDefaultInput.trim();

        XMLGenerator xmlGenerator = new XMLGenerator();
        
        boolean debug = true;
        ISSParser parser = null;
        ISSLexer lexer = null;
        try {
            lexer = new ISSLexer(new ANTLRInputStream(input.trim()));
            CommonTokenStream tokens = new CommonTokenStream(lexer);
            parser = new ISSParser(tokens);

            // The local flag set just above selects the walk; the other branch would only build
            // and display the tree without running xmlGenerator.
            if (debug) {
                // debugging
                ParseTree tree = parser.compilationUnit();
                ParseTreeWalker walker = new ParseTreeWalker();
                walker.walk(xmlGenerator, tree);
            } else {
                // display console
                parser.setBuildParseTree(true);
                ParserRuleContext tree = parser.compilationUnit();
                tree.inspect(parser);
            }
        } catch (Exception ex) {
            System.err.println("Error-P : File Parsing Exception " + ex.getMessage());
            return "";
        }
        // The result is read from the shared ISSDataStructure root and not from the parse tree;
        // after a syntax error it holds the rows the parser recovered.
        String outputString = ISSDataStructure.root.asXML().trim();
        return outputString;
    }

    public static void main(String args[]) {
        try {
            String filePath = "C:\\Users\\testuser\\Desktop\\UnitTesting\\ISS2.0\\testcases\\example\\.ids\\refSequnces.xlsx_tmTune.xrsl";
            File inputFile = new File(filePath);
            // An ISSDataStructure is created before compile, whose result is read from that
            // class's static root.
            new ISSDataStructure();
            CodeParser Cpobj = new CodeParser();
            String input = issInputFile.readDataFromFile(inputFile);

            // The lock "lock" skips the iss rewrite and selects the lock mode of SetTextORNumber.
            System.out.println(compile(input, "lock"));
        } catch (Exception e) {
            System.out.println("Exception in main " + e.getMessage());
        }
    }
}
