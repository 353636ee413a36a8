/*
 * Stand-in for the PDF text library's Page, which no registry serves here: only the member
 * PdfToXrsl calls, handing on to PDFBox for the text.
 */
package com.snowtide.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import com.snowtide.pdf.layout.BlockParent;

/**
 * One page of a PDFTextStream.
 */
public class Page {

    private static final String BLOCK_END = "\n\n";

    private final PDDocument document;
    private final int index;

    Page(PDDocument document, int index) {
        this.document = document;
        this.index = index;
    }

    /**
     * The page's text blocks (PDFBox's paragraphs) with their lines, in reading order, under one
     * root block.
     */
    public BlockParent getTextContent() throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setSortByPosition(true);
        stripper.setStartPage(index + 1);
        stripper.setEndPage(index + 1);
        stripper.setLineSeparator("\n");
        stripper.setParagraphEnd(BLOCK_END);
        List<BlockParent> blocks = new ArrayList<BlockParent>();
        for (String blockText : stripper.getText(document).split("\n\\s*\n")) {
            List<String> lines = new ArrayList<String>();
            for (String line : blockText.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            if (!lines.isEmpty()) {
                blocks.add(new BlockParent(new ArrayList<BlockParent>(), lines));
            }
        }
        return new BlockParent(blocks, new ArrayList<String>());
    }
}
