/*
 * Validates dom4j documents against XML Schemas loaded from the classpath, and turns size strings
 * into address-bit counts. Each document is first converted to a W3C DOM with DOMWriter, then
 * checked with javax.xml.validation. The IP-XACT schemas resolve their imports through a
 * ResourceResolver rooted at the folder for the requested version. getAddrBits turns a
 * power-of-two size into its exponent, the block, chip and board helpers decide whether zero is
 * allowed, and checkSizeData compares the resulting bit counts. Failures are printed and returned
 * as false or -1 rather than thrown.
 */
package us.sollevo.idsbatch;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.dom4j.Document;
import org.dom4j.io.DOMWriter;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import us.sollevo.commons.SollevoUtils;

public class Validator {
    
   /**
    * Checks against img/xrsl.xsd through checkXRSL, so every schema message is printed and any
    * message fails the result.
    */
   boolean validateIDSXML(Document document) {
      boolean valid = true;
      valid = checkXRSL(document, "xrsl.xsd");
      return valid;
   }  


   /**
    * Only "1.5" and "2014" select a schema. Any other version string returns true without
    * validating.
    */
   public boolean validateIPXACT( Document document , String IPXACT_VER ) {

      boolean valid = true;

      if (IPXACT_VER.equals("1.5")) {
          valid = validateIPXact( document, "img/ipxactvalidation/index.xsd", "img/ipxactvalidation/" );
      }
      else if (IPXACT_VER.equals("2014")) {
          valid = validateIPXact( document, "img/ipxact2014/index.xsd", "img/ipxact2014/" );
      }
      return valid;
      
   }
   
   /**
    * No error handler is set, so the default one throws on the first error and ignores warnings.
    * The thrown error then lands in the catch and gives false.
    */
   private boolean validateIPXact( Document document, String schemaName, String resource_uri ) {
      boolean validationPassed = true;
       
       try (InputStream xsdIn = getClass().getClassLoader().getResourceAsStream( schemaName )) {
           SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
           factory.setResourceResolver(new ResourceResolver(resource_uri));
           Source schemaFile = new StreamSource(xsdIn);
           Schema schema = factory.newSchema(schemaFile);
                    
           javax.xml.validation.Validator validator = schema.newValidator();
           org.w3c.dom.Document d = new DOMWriter().write(document);
           validator.validate(new DOMSource( d ));
       } catch( Exception ex ) {
           System.out.println("ERROR-L : " + ex.getMessage() );
           validationPassed = false;

       }
   
      return validationPassed ;      
   }
   
  
   public boolean checkXRSL( Document document,  String xsdFileName) {
      boolean validationPassed = true;
      // Filled by the handler below. Its size alone decides the result, after the whole document
      // has been checked.
      List errorList = new ArrayList();
      // 1. Lookup a factory for the W3C XML Schema language
      SchemaFactory factory = SchemaFactory.newInstance( XMLConstants.W3C_XML_SCHEMA_NS_URI );
      //2. Compile the schema.

      InputStream XSD_FILE = getClass().getClassLoader().getResourceAsStream("img/"+xsdFileName);
      Source schemaFile = new StreamSource(XSD_FILE);
      // The schema stream is closed when this block ends, whether it ends normally or by an
      // exception.
      try (XSD_FILE) {

         Schema schema = factory.newSchema(schemaFile);
         // 3. Get a validator from the schema.
         javax.xml.validation.Validator validator = schema.newValidator();
         // 4. Parse the document you want to check.
         org.w3c.dom.Document d = new DOMWriter().write(document);

         // The handler records messages instead of throwing, so validation continues and every
         // problem is printed. Warnings are added to the same list, so one warning also makes the
         // result false.
         validator.setErrorHandler( new ErrorHandler() {
            public void warning(SAXParseException exception) throws SAXException {
                  String localMsg = exception.getLocalizedMessage();
                  // The text from the first colon onward is kept, colon included, so "cvc-x: bad
                  // value" becomes "WARN-L: : bad value". Without a colon, the whole message is
                  // kept.
                  int startIndex = localMsg.indexOf(":");
                  if (startIndex == -1)
                     startIndex = 0;
                  String message = localMsg.substring(startIndex,localMsg.length());
                  String formattedMsg = "WARN-L: ";
                  formattedMsg = formattedMsg.concat(message);
                  errorList.add(formattedMsg);
                  System.out.println(formattedMsg);
            }

            public void error(SAXParseException exception) {
                  String localMsg = exception.getLocalizedMessage();                  
                  int startIndex = localMsg.indexOf(":");
                  if (startIndex == -1)
                     startIndex = 0;
                  String message = localMsg.substring(startIndex,localMsg.length());         
                  String formattedMsg = "ERROR-L: ";
                  
                  formattedMsg = formattedMsg.concat(message);
                  errorList.add(formattedMsg);
                  System.out.println(formattedMsg);
               

            }

            public void fatalError(SAXParseException exception) throws SAXException {
                  String localMsg = exception.getLocalizedMessage();
                  int startIndex = localMsg.indexOf(":");
                  if (startIndex == -1)
                     startIndex = 0;
                  String message = localMsg.substring(startIndex,localMsg.length());         
                  String formattedMsg = "FATAL-L: ";
                  formattedMsg = formattedMsg.concat(message);
                  errorList.add(formattedMsg);
                  System.out.println(formattedMsg);
               

            }
         } );
         
         validator.validate( new DOMSource(d));
         if(errorList.size()>0)
         {
            validationPassed=false;
            
         }
         
      } catch (Exception e) {
           // Schema compile errors, DOM conversion errors and validator exceptions all give false
           // here.
           e.printStackTrace();
         validationPassed = false;
      } 
      
      return validationPassed;
   }

   // returns number of bits to represent a size e.g. 1k => 10
   // Returns 0 for an empty value and -1 if the value is invalid or not a power of 2
   private static int getAddrBits(String SizeValue)
   {      
         int bits=0;
         long size_l=0;
         
         if ( SizeValue.trim().equals("")) {
             return bits;
         }
         try
         {
            // The converted string must parse with Long.decode and also as a decimal BigInteger.
            // If either parse throws NumberFormatException, the result is -1, and an empty
            // conversion also gives -1.
            String validStr = SollevoUtils.convertToIDSNumericType( SizeValue ) ;
            if (validStr.equals("")) {
                return -1;
            }
            
            size_l = Long.decode(validStr);
           
            BigInteger bi = new BigInteger(validStr);
            // A positive value has exactly one set bit only when its bit length is one more than
            // its lowest set bit. For 1024, the length is 11 and the lowest set bit is 10, so the
            // result is 10. For 1000, the length is 10 and the lowest set bit is 3, so the result
            // is -1.
            if((bi.bitLength() != 1+bi.getLowestSetBit())) {
                return -1;
            }
            
            
            
            bits = bi.getLowestSetBit();
         }
         catch (NumberFormatException ex)
         {
            return -1;
         }
         
         return bits;
   }
   
    // returns number of bits to represent a size e.g. 1k => 10
    // Returns -1 if the size is empty, invalid or not a power of 2
    public static int getBlockAddrBits(String blockSize)
    {
        // Treats 0 as invalid too, so both an empty size and a size of "1" give -1 for a block.
        int regAddrBit = getAddrBits(blockSize);
        if(regAddrBit < 0)
			return -1;
		if(regAddrBit == 0)
			return -1;
		return regAddrBit;
    }
  
    /**
     * Unlike the block version, an empty size passes through as 0 here.
     */
    public static int getChipAddrBits(String chipSize)
    {
        int blockAddrBit = getAddrBits(chipSize);
        if(blockAddrBit < 0)
			return -1;
		return blockAddrBit;
    } 
  
    public static int getBoardAddrBits(String boardSize)
    {
        int boardAddrBits = getAddrBits(boardSize);
        if(boardAddrBits < 0)
		   return -1;
		return boardAddrBits;
    }

    
    /* This function checks whether the given address bit sizes are consistent
     */
	public static boolean checkSizeData(int totalBoardAddrBits, int totalBlockAddrBits, int regAddrBits) {
        int boardAddrBits  =  totalBoardAddrBits - totalBlockAddrBits ;
        int blockAddrBits  =  totalBlockAddrBits - regAddrBits ;
        boolean result	   =  true;
		
		if ( regAddrBits < 0 || totalBlockAddrBits < 0)
		   return false;
		
        
        if(totalBlockAddrBits > 0 && blockAddrBits < 0)   {                
            result  = false;	
        }
        
		if(totalBoardAddrBits > 0 && boardAddrBits < 0) {
			result  = false;
		}
		return result;
    }	
    /*
	This function finds out whether the given number is a power of two or not.
	*/
    private static boolean isPowerOfTwoFast(int n) {
	
        // n - 1 flips the lowest set bit and the bits below it, so the AND is zero only when a
        // single bit is set. For example, 8 & 7 == 0, while 6 & 5 == 4.
        return (n != 0) && ((n & (n - 1)) == 0);        
	
    }

}
