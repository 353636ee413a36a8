/*
 * Checks and loads the XML intermediates (.xrsl) that a source document has in a ".ids" folder
 * beside it. checkRefXRSLTimeStamp confirms that a source's intermediate exists and is not older
 * than the source, then reads that intermediate's ref elements and checks each referenced source
 * the same way, recursively, using getXrslFilePathName when no intermediate name is given.
 * transformDocX parses an intermediate that already exists. transformDocX_old instead runs an
 * external converter into a temporary folder, parses its XML output, applies its config file, and
 * deletes both unless debugging. Problems are printed and end in false or null returns.
 */
package us.sollevo.idsbatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;

import us.sollevo.commons.MiscUtils;

public class RunWord {
    /**
     * Copied once, when the class is initialized, so later changes to IDSBatch.debug are not seen
     * here. RunGsheet also reads it.
     */
    static boolean DEBUG = IDSBatch.debug ;
    /**
     * Read once and checked for "Win" to pick which slash the reference paths use.
     */
    static String OS = System.getProperty("os.name");
    /** The sources whose references are being checked, so that a cycle of references ends. */
    private static final Set<String> refsChecked = new HashSet<String>();
    /**
     * Return result of true if the XRSL file for the corresponding doc file is present and
     * not edited since its last generation. If the XRSL is not present or was edited since
     * last generation then return false. If a doc references another docx file then recursively
     * call itself for that file.
     */
    public static boolean checkRefXRSLTimeStamp( String srcFileName, String xrslFileName, String base)
    {
        if ( DEBUG )
        {
            System.err.println ( "  srcFileName "  + srcFileName  );
            System.err.println ( "  xrslFileName " + xrslFileName );
            System.err.println ( "  Base "         + base         );
        }
        // Stays true unless a source is newer than its intermediate or a referenced check fails.
        // Missing files and parse errors return false at once instead.
        boolean result = true ;
        // Both names are relative to base, and the same base is passed down to every level of the
        // recursion.
        String srcFilePathName = base + File.separatorChar + srcFileName ;
        File srcFile           = new File( srcFilePathName ) ;
        if( !srcFile.exists() )
        {
            System.err.println( "ERROR-B: Source File " + srcFilePathName + " does not exist." ) ;
            return false ;
        }
        String xrslFilePathName =  null ;
        // A null name means the top-level call, so the path comes from the source name. For
        // example, "dir/a.docx" gives "dir/.ids/a.xrsl".
        if(xrslFileName == null)
        {
            xrslFilePathName = getXrslFilePathName(srcFilePathName) ;
        }
        else
        {
            xrslFilePathName = base + File.separatorChar + xrslFileName ;
        }
        File xrslFile           = new File( xrslFilePathName ) ;
        if( !xrslFile.exists() )
        {
            System.err.println( "ERROR-B: XRSL File " + xrslFilePathName + " does not exist." ) ;
            return false;
        }
        // The comparison is strict, so equal times count as fresh. A stale file does not return
        // early, so its references are still read and reported.
        if( srcFile.lastModified() > xrslFile.lastModified() ) {
            System.err.println( "ERROR-B: Source file " + srcFilePathName + " was edited and not generated." ) ;
            System.err.println( "         You can force IDSBatch to generate files without checking time-stamps by using the -force option" ) ;
            result = false;
        }
        if( DEBUG ) {
            System.err.println( "  Src file "  + srcFilePathName + " last modified time = " + srcFile.lastModified( ) ) ;
            System.err.println( "  Xrsl file " + xrslFilePathName + " last modified time = " + xrslFile.lastModified( ) ) ;
            System.err.println( "  Time diff (xrsl - src) must be +ive = " + ( xrslFile.lastModified( )- srcFile.lastModified( ) ) ) ;
        }
        // The references are read from the .xrsl checked above.
        Document doc = null ;
        try {
            // A parse failure returns false even when the time check passed, because the
            // references cannot be read.
            doc = new SAXReader( ).read( xrslFile ) ;
        }
        catch ( DocumentException ex ) {
            System.err.println( "ERROR-B: Parsing intermediate file " + xrslFilePathName + " " + ex ) ;
            return false ;
        }
        // Matches every ref element with an xrsl_path attribute anywhere in the document. The
        // orig_path of each match supplies the source name.
        XPath xp =  DocumentHelper.createXPath( "//ref[@xrsl_path]" ) ;
        if( xp != null ) {
            List allNodeWithRefs = xp.selectNodes( doc ) ;
            ListIterator nodeIter = allNodeWithRefs.listIterator( ) ;
            while( nodeIter.hasNext( ) ) {
                Element node = ( Element )nodeIter.next( ) ;
                Attribute xrsl_file_attrib = node.attribute( "xrsl_path" ) ;
                Attribute src_file_attrib = node.attribute( "orig_path") ;
                String srcFileNext = src_file_attrib.getValue( ) ;
                String xrslFileNext = xrsl_file_attrib.getValue( ) ;
                // Fix the separators in case they are wrong for the OS
                if( OS.contains( "Win" ) ) {
                    srcFileNext = srcFileNext.replace("/","\\");
                    xrslFileNext = xrslFileNext.replace("/","\\");
                } else {
                    srcFileNext = srcFileNext.replace("\\", "/");
                    xrslFileNext = xrslFileNext.replace("\\", "/");
                }
                // The recursion is called first so every referenced file is checked and reported
                // even after one has failed. A file whose references are being checked already is
                // not checked again, so a cycle between files ends.
                String refKey = base + File.separatorChar + srcFileNext ;
                if( refsChecked.add( refKey ) ) {
                    try {
                        result = checkRefXRSLTimeStamp( srcFileNext, xrslFileNext, base ) && result ;
                    }
                    finally {
                        refsChecked.remove( refKey ) ;
                    }
                }
            }
        }
        return result ;
    }
    /**
     * Works on the string alone, without touching the file system, and accepts both kinds of slash
     * in the input. On Windows, "dir/name.docx" gives "dir/.ids\name.xrsl", because the folder
     * keeps its own slash while the ".ids" step uses the platform separator.
     */
    public static String getXrslFilePathName(String docxFilePathName) {
        String xrslFileName     = null ;
        String xrslFilePathName = null ;
        // The folder and the last extension are removed from the file name. Example:
        // "dir.v2/my-file.doc" gives "my-file".
        xrslFileName            = docxFilePathName.replaceAll( "^.*[\\\\/]|\\.[^.\\\\/]*$", "" ); //dir/name.doc -> name
        xrslFileName            = ".ids" + File.separator + xrslFileName + ".xrsl" ; //name -> .ids/name.xrsl
        // This removes the file name after the last separator. Example: "dir/name.doc" becomes
        // "dir/".
        xrslFilePathName        = docxFilePathName.replaceFirst("[^\\\\/]*$", "") ; //dir/name.doc -> dir/
        xrslFilePathName       += xrslFileName ; //dir/ -> dir/.ids/name.xrsl
        if( DEBUG )
        {
          System.err.println( "DEBUG :  docxFilePathName = " + docxFilePathName ) ;
          System.err.println( "DEBUG :  xrslFileName     = " + xrslFileName     ) ;
          System.err.println( "DEBUG :  xrslFilePathName = " + xrslFilePathName ) ;
        }
        // The name is not derived when the pattern removed nothing from the path.
        if ( xrslFileName.equals( ".ids" + File.separator + docxFilePathName + ".xrsl" ) ) {
            System.err.println( "ERROR-B: Unable to get the name of the intermediate file for the source file " + docxFilePathName ) ;
        }
        return xrslFilePathName ;
    }

    /**
     * Follows the same steps as RunGsheet.transformGSheet, but the path comes from
     * getXrslFilePathName. It returns null when the intermediate is missing or fails to parse.
     */
    public static Document transformDocX(String docxFilePathName) {
        Document resultDoc = null;
        //Check if the transformed XML file exists at location.
        if( DEBUG )  { System.err.println( "Docx conversion for filename " + docxFilePathName ) ;}
        File docxFile = new File( docxFilePathName ) ;
        if (!docxFile.exists() ) {
            System.err.println( "ERROR-B: Unable to read file : " + docxFilePathName ) ;
        }
        String xrslFilePathName = getXrslFilePathName(docxFilePathName) ;
        File xrslFile = new File( xrslFilePathName )  ;
        if (!xrslFile.exists( ) ) {
            System.err.println( "ERROR-B: Intermediate XRSL (XML) file " + xrslFilePathName + " does not exist." )  ;
            System.err.println( "         Please open the Source file " + docxFilePathName + " and click on Generate." )  ;
            return null ;
        }
        SAXReader reader = new SAXReader( ) ;
        try {
            resultDoc = reader.read( xrslFile ) ;
        }
        catch ( DocumentException ex ) {
            System.err.println( "ERROR-B: Parsing intermediate file " + xrslFilePathName + " " + ex ) ;
        }
        return resultDoc ;
    }
    /**
     * An alternate way to parse a docx file, using an external executable.
     */
    public static Document transformDocX_old( String fileName ) {
        Document resultDoc = null ;
        // Compared with "windows" below to decide whether to print an extra platform message after
        // a failure.
        String os = MiscUtils.getOsName( ) ;
        // Verify that the external converter exists
        String executable = IDSBatch.INSTALLPATH + File.separatorChar + "internal" + File.separatorChar + "IDSWordBatchIn.exe" ;
        File exeF = new File( executable ) ;
        if( !exeF.exists( ) ) {
          // Message text comes from the message store, with the missing executable path as its
          // only argument.
          String msg = IDSBatch.msgStore.getError( 1520L, Arrays.asList( new String[] { executable } ) );
          System.out.println( msg ) ;
          if( !os.equalsIgnoreCase( "windows" ) )
          {
            System.out.println( IDSBatch.msgStore.getError( 1519L, Arrays.asList( new Object[0] ) ) ) ;
          }
          return resultDoc ;
        }
        String[ ] cmd = null ;
        String tmpDir = System.getProperty( "java.io.tmpdir" ) ;
        File tmpDirf = null ;
        if ( tmpDir != null ) {
          // Every call uses the same fixed subfolder of the system temp folder. File.delete
          // removes a directory only when it is empty, so old files in it can remain. If the temp
          // property is absent, the null argument makes process start throw, which ends in the
          // outer catch.
          tmpDir = tmpDir + File.separatorChar + ".idswordb" ;
          tmpDirf = new File( tmpDir ) ;
          if ( tmpDirf.exists( ) ) {
            tmpDirf.delete( ) ;
          }
          try {
            tmpDirf.mkdirs( ) ;
          }
          catch ( Exception e ) {}
        }
        if ( IDSBatch.debug ) {
          System.out.println(  "Executing command : " + executable + " " + "-docx" + " " + fileName + " " + tmpDir ) ;
        }
        // Arguments in order: the format flag, the input document, and the folder to write the
        // output into.
        cmd = new String[]{ executable, "-docx", fileName, tmpDir } ;
        Process proc = null ;
        boolean errorExists  = false ;
        File confFile = null ;
        File xmlFile  = null ;
        try {
            // The error stream is merged into the output, so a converter that writes much to
            // either cannot block on a full pipe.
            proc = new ProcessBuilder( cmd ).redirectErrorStream( true ).start( ) ;
            if( proc != null ) {
                BufferedReader input = new BufferedReader( new InputStreamReader( proc.getInputStream( ) ) ) ;
                String line = null ;
                // Any line of output counts as an error, ordinary messages included, so the output
                // files are read only when the converter prints nothing.
                while ( (line = input.readLine( )) != null ) {
                    System.out.println( line ) ;
                    errorExists = true ;
                }
                if ( input != null ) {
                    try {
                        input.close( ) ;
                    }
                    catch ( Exception e ) {}
                }

                // With the streams merged, nothing is left to read here.
                BufferedReader errReader = new BufferedReader( new InputStreamReader( proc.getErrorStream( ) ) ) ;
                while ( (line = errReader.readLine( )) != null ) {
                    System.out.println( line ) ;
                    errorExists = true ;
                }
                if ( errReader != null ) {
                    try {
                        errReader.close( ) ;
                    }
                    catch ( Exception e ) {}
                }
                // The exit code is only printed. Whether to read results depends on errorExists
                // alone.
                int exitVal = proc.waitFor( ) ;
                if ( IDSBatch.debug || IDSBatch.verbose ) {
                    System.out.println( executable + " process finished with exit code " + exitVal ) ;
                }
                if ( !errorExists ) {
                    if ( IDSBatch.debug ) {
                        System.out.println( executable + " finished executing with no errors, looking for XML and Config files" ) ;
                    }

                    String expectedXmlFilePath = null ;
                    String expectedConfFilePath = null ;
                    File inputDocFile = null ;
                    if( fileName != null ) {
                      inputDocFile = new File( fileName ) ;
                    }
                    if ( inputDocFile != null ) {
                      String fNameWithExt = inputDocFile.getName( ) ;
                      // Drops the extension, so "report.docx" makes the converter outputs
                      // "report.xrsl" and "report_config.xml" in the temp folder.
                      String fNameNoExt   = fNameWithExt.replaceAll( ".[^.]+$", "" ) ;
                      expectedXmlFilePath  = tmpDirf.getAbsolutePath( ) + File.separatorChar + fNameNoExt + ".xrsl" ;
                      expectedConfFilePath = tmpDirf.getAbsolutePath( ) + File.separatorChar + fNameNoExt + "_config.xml" ;
                    }
                    else if ( IDSBatch.debug ) {
                      System.out.println( "No input file found at " + fileName ) ;
                    }
                    if ( IDSBatch.debug ) {
                      System.out.println( executable + " should have created XML @ " + expectedXmlFilePath ) ;
                      System.out.println( executable + " should have created Conf @ " + expectedConfFilePath ) ;
                    }
                    if ( expectedXmlFilePath != null ) {
                      xmlFile = new File( expectedXmlFilePath ) ;
                    }
                    if ( IDSBatch.debug ) {
                      String p = null ;
                      if ( xmlFile != null ) {
                        p = xmlFile.getAbsolutePath( ) ;
                      }
                      System.out.println( "Debug: Reading word generated results from file : " + p ) ;
                    }
                    if ( xmlFile != null && xmlFile.exists( ) ) {
                      // The whole file is read into a string before parsing. Parse errors are
                      // printed and leave resultDoc null, which triggers the message at the end.
                      String xmlStr = Transformer.readFileAsString( xmlFile.getAbsolutePath( ) ) ;
                      if ( IDSBatch.debug ) {
                        System.out.println( "Debug: Extracted XML from DOCX : " + xmlStr ) ;
                      }
                      try {
                        resultDoc = DocumentHelper.parseText( xmlStr ) ;
                      }
                      catch ( DocumentException ex ) {
                        ex.printStackTrace( ) ;
                      }
                      catch ( Exception e ) {
                        e.printStackTrace( ) ;
                      }
                      if ( IDSBatch.debug ) {
                        System.out.println( "Debug: result doc = " + resultDoc ) ;
                      }
                    }
                    else if ( IDSBatch.debug ) {
                        System.out.println( "No XML file was generated by Word App. Expected @ location " + expectedXmlFilePath ) ;
                    }

                    if ( IDSBatch.debug ) {
                      System.out.println( "Trying to read config from file " + expectedConfFilePath ) ;
                    }
                    if ( expectedConfFilePath != null ) {
                      confFile = new File( expectedConfFilePath ) ;
                    }
                    if ( confFile != null && confFile.exists( ) ) {
                      // The converter's config file is applied through RunOO's loader, with both
                      // flags false.
                      new RunOO().updateSettingsFromConfigFile( expectedConfFilePath, false, false) ;
                    }
                    else if ( IDSBatch.debug ) {
                        System.out.println( "No config file was generated by Word App. Expected @ location " + expectedConfFilePath ) ;
                    }
                }
            }
        }
        catch ( Exception e ) {
          // Reached by any failure while starting, reading from or waiting for the process. The
          // message gets the executable path and the exception text.
          System.out.println( IDSBatch.msgStore.getError( 1516L, Arrays.asList( new String[] { executable, e.getLocalizedMessage( ) } ) ) );
          if ( !os.equalsIgnoreCase( "windows" ) ) {
            System.out.println( IDSBatch.msgStore.getError( 1518L, Arrays.asList( new Object[0] ) ) ) ;
          }
        }
        finally {
            // cleanup time.
            if ( !IDSBatch.debug && confFile != null ) {
              confFile.delete( ) ;
            }
            if ( !IDSBatch.debug && xmlFile != null ) {
              xmlFile.delete( ) ;
            }
            if ( !IDSBatch.debug && tmpDirf != null ) {
              try {
                tmpDirf.delete( ) ;
              }
              catch ( Exception e ) {}
            }
        }
        // Runs after cleanup. When waitFor returned normally the process has already ended, so
        // this matters only after an exception.
        if ( proc != null ) {
          try {
            proc.destroy( ) ;
          }
          catch ( Exception e ) {}
        }
        // Printed for any path that produced no document, including a missing converter.
        if ( resultDoc == null ) {
          System.out.println( IDSBatch.msgStore.getError( 1521L ) ) ;
        }
        return resultDoc ;
    }

}
