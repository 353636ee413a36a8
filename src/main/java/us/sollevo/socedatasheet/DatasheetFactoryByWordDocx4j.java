/*
 * Builds a Word datasheet by copying chosen paragraphs and tables from an input .docx into a
 * docx4j package made from the common settings template, then saving it. parsePreprocessorFromWord
 * scans the input with POI and turns each body element into a marker line, or a tagged table into
 * a preprocessor directive. It runs those lines through Sysrdl2DOM and copies the element behind
 * each surviving marker with addObjectInMainDoc. Include tables recurse into other documents with
 * the defines gathered so far. Every level adds to the same main package, which is passed along
 * through return values.
 */
package us.sollevo.socedatasheet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.dom4j.Document;
import org.dom4j.Element;

import us.sollevo.idsbatch.IDSBatch;
import us.sollevo.parser.Sysrdl2DOM;

public class DatasheetFactoryByWordDocx4j {

    /**
     * POI document that parseRefDocument replaces with the result of inserting a referenced node;
     * it starts empty and is kept across calls because it is static.
     */
    private static XWPFDocument document = new XWPFDocument();

    /**
     * Development entry point: sets the template directory and debug flag on RunSoceDatasheet by
     * hand, then runs the Word flow on fixed local files.
     */
    public static void main(final String[] args) {
        try {
            RunSoceDatasheet.templateDir = "D:\\Tests\\SoCe\\excel2007\\soc_files\\";
            RunSoceDatasheet.isDebug = true;
            final String fileName = RunSoceDatasheet.templateDir + "commonsettingtemplate.docx";
            createDatasheetFromWord("D:\\Tests\\WordDatasheet\\inputWordDSTest.docx", null, null, new File("D:\\Tests\\WordDatasheet\\wordDataSheetTest.docx"));
        } catch (Exception ex) {
            System.out.println("Exception in main() : " + ex.getMessage());
        }
    }

    /**
     * Loads the common settings template from RunSoceDatasheet.templateDir, fills it from the
     * input document, and saves it to outFile. The template name is appended directly, so
     * templateDir must end with a separator. Errors are printed, not thrown, so a failure leaves
     * outFile unwritten.
     */
    protected static void createDatasheetFromWord(final String inpDoc, final List<String> inpListDefParam, String inpInclPara, final File outFile) {
        try {
            if (RunSoceDatasheet.isDebug) {
                System.out.println("Datasheet by word: Templates directory path: " + RunSoceDatasheet.templateDir + " input doc: " + inpDoc + " out file: " + outFile.getAbsolutePath());
            }
            final String fileName = RunSoceDatasheet.templateDir + "commonsettingtemplate.docx";
            WordprocessingMLPackage wpmlpMain = DatasheetFactoryWithTemplateByXrslDocx4j.getTemplate(fileName);
            wpmlpMain = parsePreprocessorFromWord(wpmlpMain, inpDoc, inpListDefParam, inpInclPara);
            wpmlpMain.save(outFile);
        } catch (Exception ex) {
            System.out.println("Datasheet by xrsl: Error occured in createDatasheetFromXrsl() : " + ex.getMessage());
        }
    }

    /**
     * Scans inpDoc and appends its selected elements to wpmlpMain, returning the package.
     * inpListDefParam holds "define #NAME #VALUE" entries that override the document's non-private
     * defines. When inpInclPara is non-null, only the section that starts at the paragraph with
     * exactly that text is taken. Directive tables become preprocessor lines, so their content is
     * never copied.
     */
    protected static WordprocessingMLPackage parsePreprocessorFromWord(WordprocessingMLPackage wpmlpMain, final String inpDoc, final List<String> inpListDefParam, String inpInclPara) throws IOException, InvalidFormatException, Docx4JException {
        if (RunSoceDatasheet.isDebug) {
            System.out.println("Word Datasheet: start called parsePreprocessorFromWord with input Document =" + inpDoc);
        }
        DatasheetFactoryWithTemplateByXrslDocx4j.getTemplate(inpDoc);
        final FileInputStream fis = new FileInputStream(inpDoc);
        final XWPFDocument inpXwpfDoc = new XWPFDocument(OPCPackage.open(fis));
        try {
            // cntPara and cnttbl count paragraphs and tables; cntObj is the index among all body
            // elements and is the number later used to find the element again. inclParaHeadNo is
            // the heading level where the included section began.
            int cntPara = 0, cnttbl = 0, cntObj = 0, inclParaHeadNo = 0;
            boolean isInclWithPara = false;
            final Iterator<IBodyElement> bodyElementIterator = inpXwpfDoc.getBodyElementsIterator();
            // lines is the text sent to the preprocessor. listDefinePara collects this document's
            // defines for passing on to included documents.
            final List<String> lines = new ArrayList<>();
            final List<String> listDefinePara = new ArrayList<>();
            try {
                while (bodyElementIterator.hasNext()) {
                    final IBodyElement element = bodyElementIterator.next();
                    if ("PARAGRAPH".equalsIgnoreCase(element.getElementType().name())) {
                        final XWPFParagraph para = (XWPFParagraph) element;
                        // With a section name, paragraphs are skipped until one matches, and the
                        // section runs until a heading at the same or a higher level. For example,
                        // starting at a Heading2, a Heading3 is kept but a Heading2 or Heading1
                        // ends the scan. If the start paragraph was not a heading, any heading
                        // ends it.
                        if (inpInclPara != null) {
                            int curParaHeadNo = 0;
                            if (para.getStyle() != null && para.getStyle().matches("Heading\\d+")) {
                                // Takes the heading level from the style id past its first seven
                                // characters, e.g. a style "Heading2" gives 2. Any other style has
                                // level 0.
                                curParaHeadNo = Integer.parseInt(para.getStyle().substring(7));
                            }
                            if (isInclWithPara) {
                                if (curParaHeadNo != 0 && ((inclParaHeadNo > 0 && curParaHeadNo <= inclParaHeadNo) || (inclParaHeadNo == 0 && curParaHeadNo > 0))) {
                                    break;
                                }
                                lines.add("Obj:::Para:::" + cntPara + ":::" + cntObj);
                            } else if (inpInclPara.equals(para.getText().trim())) {
                                inclParaHeadNo = curParaHeadNo;
                                isInclWithPara = true;
                                lines.add("Obj:::Para:::" + cntPara + ":::" + cntObj);
                            }
                        } else {
                            lines.add("Obj:::Para:::" + cntPara + ":::" + cntObj);
                        }
                        // The counters advance for skipped elements too, so indices always count
                        // from the start of the document.
                        cntPara++;
                    }
                    if ("TABLE".equalsIgnoreCase(element.getElementType().name())) {
                        final XWPFTable table = (XWPFTable) element;
                        // Tables count as inside the section on the same terms as paragraphs:
                        // always when no section is named, otherwise only after the start
                        // paragraph.
                        if (((inpInclPara != null && isInclWithPara) || inpInclPara == null)) {
                            final int rowCnt = table.getNumberOfRows();
                            // Only tables with at least three rows can be directives; smaller
                            // tables are always copied as plain objects.
                            if (rowCnt > 2) {
                                final int row1ColCnt = table.getRow(0).getTableCells().size();
                                final int row2ColCnt = table.getRow(1).getTableCells().size();

                                final XWPFTableCell cell00 = table.getRow(0).getCell(0);
                                // The tag is the description of the first inline drawing in the
                                // first run of cell (0,0). When row 0 has more than three cells, a
                                // tag in cell (0,2) takes its place.
                                String altText = "";
                                if (cell00.getCTTc().sizeOfPArray() > 0 && cell00.getCTTc().getPArray(0).sizeOfRArray() > 0 && cell00.getCTTc().getPArray(0).getRArray(0).sizeOfDrawingArray() > 0 && cell00.getCTTc().getPArray(0).getRArray(0).getDrawingArray(0).sizeOfInlineArray() > 0 && !cell00.getCTTc().getPArray(0).getRArray(0).getDrawingArray(0).getInlineArray(0).getDocPr().isNil() && !cell00.getCTTc().getPArray(0).getRArray(0).getDrawingArray(0).getInlineArray(0).getDocPr().getDescr().isEmpty()) {
                                    altText = cell00.getCTTc().getPArray(0).getRArray(0).getDrawingArray(0).getInlineArray(0).getDocPr().getDescr();
                                }

                                final XWPFTableCell cell02 = table.getRow(0).getCell(2);
                                if (row1ColCnt > 3 && cell02.getCTTc().sizeOfPArray() > 0 && cell02.getCTTc().getPArray(0).sizeOfRArray() > 0 && cell02.getCTTc().getPArray(0).getRArray(0).sizeOfDrawingArray() > 0 && cell02.getCTTc().getPArray(0).getRArray(0).getDrawingArray(0).sizeOfInlineArray() > 0 && !cell02.getCTTc().getPArray(0).getRArray(0).getDrawingArray(0).getInlineArray(0).getDocPr().isNil() && !cell02.getCTTc().getPArray(0).getRArray(0).getDrawingArray(0).getInlineArray(0).getDocPr().getDescr().isEmpty()) {
                                    altText = cell02.getCTTc().getPArray(0).getRArray(0).getDrawingArray(0).getInlineArray(0).getDocPr().getDescr();
                                }

                                // A ref table reads its path from row 1 cell 5, its link from row
                                // 1 cell 3 and its description from row 5 cell 0. The parts are
                                // joined with a split marker, and the Tbl marker is kept so the
                                // table is still copied later.
                                if (altText.equalsIgnoreCase("ref")) {
                                    final String refPath = table.getRow(1).getCell(5).getText();
                                    final String refLink = table.getRow(1).getCell(3).getText();
                                    final String refDesc = table.getRow(5).getCell(0).getText();
                                    lines.add("#ref strAnilSplit " + refPath + " strAnilSplit " + refLink + " strAnilSplit " + refDesc + " :::Tbl:::" + cnttbl + ":::" + cntObj);
                                } else if (row2ColCnt == 1) {
                                    if (row1ColCnt > 3) {
                                        final String cell10Text = table.getRow(1).getCell(0).getText();
                                        // A define table is recognised by the text of cell (1,0)
                                        // rather than by a tag; its rows from index 2 on are name,
                                        // value, unused, private flag.
                                        if (cell10Text.equalsIgnoreCase("define")) {
                                            for (int r = 2; r < rowCnt; r++) {
                                                final List<XWPFTableCell> tableCells = table.getRow(r).getTableCells();
                                                final String defName = tableCells.get(0).getText(); // define Name
                                                String defValue = tableCells.get(1).getText(); // define Value
                                                final String defPrivate = tableCells.get(3).getText(); //define private
                                                // A non-private define takes its value from the
                                                // first caller entry with the same name; entries are
                                                // split on "#", so each needs at least three parts,
                                                // as in "define #NAME #1" written below, else an
                                                // index error ends the scan.
                                                if (!defPrivate.equalsIgnoreCase("1") && !defPrivate.equalsIgnoreCase("true") && inpListDefParam != null) {
                                                    for (final String tempStr : inpListDefParam) {
                                                        final String[] tmpStrPart = tempStr.split("#");
                                                        if (tmpStrPart[1].trim().equals(defName)) {
                                                            defValue = tmpStrPart[2];
                                                            break;
                                                        }
                                                    }
                                                }
                                                // Only a value of 1 or true, in any case, emits a
                                                // `define. For example, a row FEATURE | 0 overridden
                                                // by the entry "define #FEATURE #1" gives `define
                                                // FEATURE "1".
                                                if (defValue.equalsIgnoreCase("1") || defValue.equalsIgnoreCase("true")) {
                                                    lines.add("`define " + defName + " \"" + defValue + "\"");
                                                }
                                                // Every define, true or not, is passed on to
                                                // included documents, its value without quotes.
                                                listDefinePara.add("define #" + defName + " #" + defValue);
                                            }
                                        } else if (altText.equalsIgnoreCase("include")) {
                                            // The include path is in cell (0,1) and the optional
                                            // section name in cell (0,3).
                                            final String inclPara = table.getRow(0).getCell(3).getText();
                                            lines.add("#include strAnilSplit " + table.getRow(0).getCell(1).getText() + " strAnilSplit " + inclPara + " :::Tbl:::" + cnttbl + ":::" + cntObj);
                                        } else {
                                            lines.add("Obj:::Tbl:::" + cnttbl + ":::" + cntObj);
                                        }
                                    } else if (row1ColCnt > 2) {
                                        lines.add("Obj:::Tbl:::" + cnttbl + ":::" + cntObj);
                                    } else if (row1ColCnt > 1) {
                                        // Unlike ref and include, these tags are compared
                                        // case-sensitively. The condition is the text of cell
                                        // (0,1).
                                        if (altText.equals("ifdef")) {
                                            lines.add("`ifdef " + table.getRow(0).getCell(1).getText());
                                        } else if (altText.equals("elseif")) {
                                            lines.add("`elseif " + table.getRow(0).getCell(1).getText());
                                        } else {
                                            lines.add("Obj:::Tbl:::" + cnttbl + ":::" + cntObj);
                                        }
                                    } else if (row1ColCnt == 1) {
                                        if (altText.equals("else")) {
                                            lines.add("`else");
                                        } else if (altText.equals("endif")) {
                                            lines.add("`endif");
                                        } else {
                                            lines.add("Obj:::Tbl:::" + cnttbl + ":::" + cntObj);
                                        }
                                    }
                                } else {
                                    lines.add("Obj:::Tbl:::" + cnttbl + ":::" + cntObj);
                                }
                            } else {
                                lines.add("Obj:::Tbl:::" + cnttbl + ":::" + cntObj);
                            }
                        }
                        cnttbl++;
                    }
                    // cntObj advances for every body element, including ones that are neither a
                    // paragraph nor a table, which keeps it in step with the element list.
                    cntObj++;
                }
            } catch (Exception ex) {
                // A failure in the scan is only printed; the lines gathered up to that point are
                // still preprocessed and copied.
                System.out.println("Exception occured in creating lines for preprocessor parsing and msg is: " + ex.getMessage());
            }
            if (RunSoceDatasheet.isDebug) {
                System.out.println("Word Datasheet: before parse file start: -------------------------------");
                for (int i = 0; i < lines.size(); i++) {
                    System.out.println(lines.get(i));
                }
                System.out.println("Word Datasheet: before parse file end  : -------------------------------");
            }

            final Sysrdl2DOM preprocessor = new Sysrdl2DOM();

            // The lines go through a fixed-name file in the template directory, because
            // preProcessFile takes a stream. Each call, nested includes too, writes the same file.
            final Path file = Paths.get(RunSoceDatasheet.templateDir + "aniltempDoc.txt");
            Files.write(file, lines, Charset.forName("UTF-8"));

            // The lines use `define, `ifdef, `elseif, `else and `endif directives. Only the marker
            // lines read back in the loop below lead to output; directive lines have no ":::"
            // fields and are ignored there.
            final InputStream inpStrmDS = preprocessor.preProcessFile(new FileInputStream(RunSoceDatasheet.templateDir + "aniltempDoc.txt"), "");
            try (BufferedReader br = new BufferedReader(new InputStreamReader(inpStrmDS))) {
                if (RunSoceDatasheet.isDebug) {
                    System.out.println("Word Datasheet: after parse file start: -------------------------------");
                }
                String ln;

                while ((ln = br.readLine()) != null) {
                    ln = ln.trim();
                    if (RunSoceDatasheet.isDebug) {
                        System.out.println(ln);
                    }
                    // A marker such as "Obj:::Para:::4:::9" splits into four fields, and field 3,
                    // here 9, is the body element index passed to addObjectInMainDoc.
                    final String[] wrd = ln.split(":::");
                    if (wrd.length > 2) {
                        if (wrd[1].equalsIgnoreCase("para")) {
                            wpmlpMain = addObjectInMainDoc(wpmlpMain, inpDoc, Integer.parseInt(wrd[3]));
                        } else if (wrd[1].equalsIgnoreCase("tbl")) {
                            if (wrd[0].startsWith("#include")) {
                                // An include line's first field is "#include", marker, path,
                                // marker, section name. With no section name, that part is only a
                                // space, so the trimmed third piece is empty and the whole
                                // document is included.
                                final String inclPth[] = wrd[0].split(" strAnilSplit ");
                                if (inclPth[2].trim().isEmpty()) {
                                    // The recursive call adds the included objects to wpmlpMain
                                    // right at this point, in order with the surrounding objects.
                                    // It receives this document's define list, not the caller's.
                                    wpmlpMain = parsePreprocessorFromWord(wpmlpMain, inclPth[1].trim(), listDefinePara, null);
                                } else {
                                    wpmlpMain = parsePreprocessorFromWord(wpmlpMain, inclPth[1].trim(), listDefinePara, inclPth[2].trim());
                                }
                            } else {
                                // Ref lines also reach this branch, so the ref table is copied as
                                // it stands rather than expanded.
                                wpmlpMain = addObjectInMainDoc(wpmlpMain, inpDoc, Integer.parseInt(wrd[3]));
                            }
                        }
                    }
                }

                br.close();
                if (RunSoceDatasheet.isDebug) {
                    System.out.println("Word Datasheet: after parse file end  : -------------------------------");
                }
            } catch (Exception ex) {
                System.out.println("Exception occured in reading lines atfer preprocessor parsing and msg is: " + ex.getMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Exception occured in reading lines atfer preprocessor parsing and msg is: " + ex.getMessage());
        } finally {
            // Both are closed whether or not scanning or preprocessing failed.
            inpXwpfDoc.close();
            fis.close();
        }
        return wpmlpMain;
    }

    /**
     * Copies one element of the source document into the main package by reloading the source and
     * deleting every other top-level content item. The POI body element index is used as the
     * docx4j content index, so the two must count elements the same way. Errors are printed and
     * the main package is returned unchanged.
     */
    private static WordprocessingMLPackage addObjectInMainDoc(final WordprocessingMLPackage wpmlpMain, final String sourceDocPath, final int objNo) {
        try {
            final WordprocessingMLPackage wpmlpSource = DatasheetFactoryWithTemplateByXrslDocx4j.getTemplate(sourceDocPath);
            // Removing from the end keeps the indices of the items not yet visited valid,
            // including objNo.
            for (int cnt = wpmlpSource.getMainDocumentPart().getContent().size() - 1; cnt >= 0; cnt--) {
                if (cnt != objNo) {
                    wpmlpSource.getMainDocumentPart().getContent().remove(cnt);
                }
            }
            DatasheetFactoryWithTemplateByXrslDocx4j.mergeTwoDocxWpmlp(wpmlpSource, wpmlpMain);
        } catch (Exception ex) {
            System.out.println("Datasheet by word: Error occured in addObjectInMainDoc() : " + ex.getMessage());
        }
        return wpmlpMain;
    }

    /**
     * Generates annotated XML for a referenced file with two IDSBatch runs and inserts the first
     * node whose name attribute equals refLink into the static document. A return of -1 from
     * either run stops the process silently, and other errors are printed rather than thrown.
     */
    public static void parseRefDocument(String refPath, String refLink, String refDesc) throws Exception {
        try {
            String[] args = {"-nocache", refPath, "-out", "xrsl"};
            final int retVal = IDSBatch.idsBatchWrapper(args);
            if (retVal != -1) {
                final File inputFile = new File(refPath);
                final String ext = "." + FilenameUtils.getExtension(inputFile.getName());
                // Output paths follow the source file's folder. For a reference "chip.rdl", the
                // first run's file is read as .ids/chip.xrsl, and the annotate run's output as
                // .ids/ids/chip.xml, both beside the source.
                String refXrslPath = inputFile.getParent() + File.separator + ".ids" + File.separator + inputFile.getName().replace(ext, ".xrsl");
                System.out.println("refXrslPath:"+refXrslPath);
                args = new String[]{refXrslPath, "-annotate_only"};
                final int retValue = IDSBatch.idsBatchWrapper(args);
                if (retValue != -1) {
                    String refAnnotateXmlPath = inputFile.getParent() + File.separator + ".ids" + File.separator + "ids" + File.separator + inputFile.getName().replace(ext, ".xml");
                    final Document refXrslDoc = SoceDatasheetGenerator.loadIPXACT(new File(refAnnotateXmlPath));
                    final Element docEle = (Element) refXrslDoc.selectSingleNode("/descendant-or-self::node()[@name='" + refLink + "']");
                    document = DatasheetFactoryWithTemplateByXrslPOI.insertTemplateByXrslNode(document, docEle);
                }
            }
        } catch (Exception ex) {
            System.out.println("Error occured in parseRefDocument(" + refPath + ", " + refLink + ", " + refDesc + ") and msg is: " + ex.getMessage());
        }
    }

    /**
     * Opens a .docx as a POI document from an open file stream, which the method does not close
     * itself.
     */
    private static XWPFDocument loadXWPFDocumentFromPath(final String docFilePath) throws FileNotFoundException, IOException, InvalidFormatException {
        final FileInputStream fis = new FileInputStream(docFilePath);
        final XWPFDocument tempInpXwpfDoc = new XWPFDocument(OPCPackage.open(fis));
        return tempInpXwpfDoc;
    }
}
