/*
 * Stand-in for the PDF text library's PDFTextStream, which no registry serves here: only the
 * members PdfToXrsl calls, written from its calls and handing on to PDFBox for the text.
 */
package com.snowtide.pdf;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * An open PDF file and its pages.
 */
public class PDFTextStream {

    private final File file;
    private final PDDocument document;

    public PDFTextStream(File file) throws IOException {
        this.file = file;
        this.document = Loader.loadPDF(file);
    }

    /** The name of the PDF file. */
    public String getName() {
        return file.getName();
    }

    public int getPageCnt() {
        return document.getNumberOfPages();
    }

    /** Page i, counted from 0. */
    public Page getPage(int i) {
        return new Page(document, i);
    }

    /** Closes the PDF file. */
    public void close() throws IOException {
        document.close();
    }
}
