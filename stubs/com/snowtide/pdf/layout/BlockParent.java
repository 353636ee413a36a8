/*
 * Stand-in for the PDF text library's BlockParent, which no registry serves here: a text block
 * with its nested blocks and its lines, as CommonsMethods.dumpBlock reads it.
 */
package com.snowtide.pdf.layout;

import java.util.List;

public class BlockParent {

    private final List<BlockParent> children;
    private final List<String> lines;

    public BlockParent(List<BlockParent> children, List<String> lines) {
        this.children = children;
        this.lines = lines;
    }

    public int getChildCnt() {
        return children.size();
    }

    public BlockParent getChild(int i) {
        return children.get(i);
    }

    public int getLineCnt() {
        return lines.size();
    }

    public String getLine(int i) {
        return lines.get(i);
    }
}
