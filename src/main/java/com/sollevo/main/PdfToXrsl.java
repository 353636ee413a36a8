/*
 * Converts a PDF into an intermediate XML tree and runs an XQuery over it, giving a process exit
 * status. main hands its two arguments, the PDF path and then the XQuery path, to pdfToXrslMain.
 * That method builds a dom4j document with a "doc" root and one "page" element per PDF page, each
 * filled by CommonsMethods.dumpBlock from the page's text content. The tree is written beside the
 * PDF as a .xml file, passed with the XQuery file to CommonsMethods.xqueryEvaluator, and then
 * deleted. The result is 0 on success and 1 on any failure, including a caught exception.
 */
package com.sollevo.main;

import com.sollevo.commons.CommonsMethods;
import com.snowtide.pdf.PDFTextStream;
import com.snowtide.pdf.Page;
import com.snowtide.pdf.layout.BlockParent;

import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PdfToXrsl
{
	private File pdfFile;

	private File xqueryFile;

	private List registerData;
	
	/**
	 * PASS and FAIL are what pdfToXrslMain returns, and main passes that value to System.exit as
	 * the exit status.
	 */
	private int PASS = 0;
	
	private int FAIL = 1;
	public static void main(String[] args) 
	{
		PdfToXrsl ptx = new PdfToXrsl();
		
		PrintStream console = System.out;
		
		// With fewer than two arguments these lines throw ArrayIndexOutOfBoundsException before
		// any file is touched.
		String arg1= args[0];
		String arg2= args[1];
		
		
		int sysExt=ptx.pdfToXrslMain(arg1, arg2);
		
		// Only the success path prints a banner here, because pdfToXrslMain has already printed
		// its own message on failure.
		if(sysExt == 0)
		{
			console.println("\n********************************************************");
			console.println("Successfully Generated xrsl file in current directory");
			console.println("********************************************************");
			System.exit(sysExt);
		}
		else
		{
			System.exit(sysExt);
		}
	}

	public int pdfToXrslMain(String pdffile, String xqueryfile) 
	{
		try 
		{
			CommonsMethods cm=new CommonsMethods();
			Document document = DocumentHelper.createDocument();
			Element rootele = document.addElement("doc");

			String xmlfile = null;
			pdfFile = new File(pdffile);
			xqueryFile = new File(xqueryfile);

			if(pdfFile.exists())
			{
				PDFTextStream stream= new PDFTextStream(pdfFile);
				// Output a name for the file this PDF came from
				xmlfile=stream.getName();
				// Iterate the pages
				for(int i=0;i<stream.getPageCnt();i++)
				{
					// Pages are added in order, for indexes 0 through getPageCnt()-1.
					Element pageElem = rootele.addElement("page");
					Page page = stream.getPage(i);
					// Get the root textual content of the page
					BlockParent bp = page.getTextContent();
					xmlfile=stream.getName();
					// Write the blocks of the page into the "page" element
					cm.dumpBlock(bp, pageElem);
				}
				stream.close();
				System.out.println("\nPlease Wait while generating xrsl file...");
				// The XML is written next to the PDF, at the same path with the ".pdf" extension, in
				// any case, replaced, e.g. /in/spec.PDF becomes /in/spec.xml.
				CommonsMethods.FormatXML(document,pdfFile.getAbsolutePath().replaceAll("(?i)\\.pdf$", ".xml"));
				// This is the same path expression given to FormatXML, so the exists check below
				// only passes if that write produced the file.
				File finalxmlfile = new File(pdfFile.getAbsolutePath().replaceAll("(?i)\\.pdf$", ".xml"));
				
				if(xqueryFile.exists() && finalxmlfile.exists())
				{
					CommonsMethods.xqueryEvaluator(finalxmlfile.getAbsolutePath(), xqueryFile.getAbsolutePath());
					finalxmlfile.delete();
					return PASS;
				}
				else
				{
					// This branch runs when either the XQuery file or the written XML is missing,
					// and the XML is still removed.
					finalxmlfile.delete();
					System.out.println("\n********************************************************");
					System.out.println("Error : Xquery file does not exists in given directory.");
					System.out.println("********************************************************");
					return FAIL;
					
				}
			}
			else
			{
				System.out.println("\n********************************************************");
				System.out.println("Error : Pdf file does not exists in given directory.");
				System.out.println("********************************************************");
				
				return FAIL;
			}
			
		} catch (Exception ex) {
			// Any exception from reading, writing or evaluating ends here and is reported as FAIL.
			System.out.print("ERROR"+ ex);
			return FAIL;
		}
	}

	

}
