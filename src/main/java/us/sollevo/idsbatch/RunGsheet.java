/*
 * Finds and parses the XML intermediate (.xrsl) kept in a hidden ".ids" folder beside a .gsheet
 * source, and checks whether that intermediate is as fresh as its source. transformGSheet and
 * checkTimeStamp build the intermediate path from the File's parent folder and name.
 * getXrslFilePathName builds it from the path string with regular expressions, and it strips any
 * last extension, not only ".gsheet". Problems are printed to standard error and show up as null
 * or false returns rather than exceptions, and debug output follows RunWord.DEBUG.
 */
package us.sollevo.idsbatch;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class RunGsheet {
    /**
     * Returns the parsed intermediate, or null when the .xrsl is missing or fails to parse. A
     * missing source is printed but does not stop the lookup, because the path is still built from
     * the name.
     */
    public static Document transformGSheet(String gSheetFilePathName) {
        Document resultDoc = null;
        //Check if the transformed XML file exists at location.
        if( RunWord.DEBUG ) { System.err.println( "Gdoc conversion for filename " + gSheetFilePathName  ) ;}
        File gSheetFile = new File( gSheetFilePathName  ) ;
        if (!gSheetFile.exists()) {
            System.err.println( "ERROR-B: Unable to read file : " + gSheetFilePathName ) ;
        }
        // Only the ".gsheet" extension is replaced. Example: "a/b.gsheet" becomes "a/.ids/b.xrsl".
        String xrslFilePathName = gSheetFile.getAbsoluteFile().getParent()
              + File.separator
              + ".ids"
              + File.separator
              + gSheetFile.getName().replaceAll( "\\.gsheet$", ".xrsl" );
        File xrslFile = new File( xrslFilePathName ) ;
        if (!xrslFile.exists()) {
            System.err.println( "ERROR-B: Intermediate XRSL (XML) file "
                                + xrslFilePathName + " does not exist." )  ;
            System.err.println( "         Please open the Source file "
                                + gSheetFilePathName
                                + " and click on Generate." )  ;
            return null;
        }
        SAXReader reader = new SAXReader();
        try{
            // Parse errors are caught below, so the caller sees only the null result and the
            // printed message.
            resultDoc = reader.read( xrslFile );
        }
        catch ( DocumentException ex ) {
            System.err.println( "ERROR-B: Parsing intermediate file " + xrslFilePathName + " " + ex ) ;
        }
        return resultDoc;
    }

    /**
     * True when the .xrsl exists and its time and the source's lie within 60000 ms of each other,
     * either way round.
     */
    public static boolean checkTimeStamp(File inputFile) {
        File xrslFile = new File(inputFile.getAbsoluteFile().getParent() + File.separator + ".ids" + File.separator + inputFile.getName().replaceAll( "\\.gsheet$", ".xrsl" )) ;
        if(!xrslFile.exists()) {
            return false ; //least confident
        }
        if(Math.abs(xrslFile.lastModified()-inputFile.lastModified()) <= 60*1000L) { //within 60s i.e. accurate upto a minute
            return true;
        }
        return false; //not fresh.
    }

    /**
     * The intermediate of dir/name.gsheet: dir/.ids/name.xrsl.
     */
    public static String getXrslFilePathName(String gSheetFilePathName) {
        String xrslFileName         = null ;
        String xrslFilePathName     = null ;
        // The pattern removes everything up to the last forward or back slash, and also the last
        // extension, so "dir/b.gsheet" gives "b".
        xrslFileName                = gSheetFilePathName.replaceAll( "^.*[\\\\/]|\\.[^.\\\\/]*$", "" ) ;
        xrslFileName                = ".ids" + File.separator + xrslFileName + ".xrsl" ;
        // Only the folder part is kept, with its trailing separator, so a bare name such as
        // "b.gsheet" gives "" and the result is ".ids/b.xrsl" relative to the current folder.
        xrslFilePathName            = gSheetFilePathName.replaceFirst( "[^\\\\/]*$", "" ) ;
        xrslFilePathName           += xrslFileName ;
        if( RunWord.DEBUG )
        {
          System.err.println( "DEBUG :  gSheetFilePathName = " + gSheetFilePathName ) ;
          System.err.println( "DEBUG :  xrslFileName     = " + xrslFileName     ) ;
          System.err.println( "DEBUG :  xrslFilePathName = " + xrslFilePathName ) ;
        }
        // The two strings are equal only when the patterns removed nothing, for example for
        // "notes", which has no folder and no extension. The path is still returned after the
        // message.
        if ( xrslFileName.equals( ".ids" + File.separator + gSheetFilePathName + ".xrsl" ) )
        {
            System.err.println( "ERROR-B: Unable to get the name of the intermediate file for the source file " + gSheetFilePathName ) ;
        }
        return xrslFilePathName ;
    }
}
