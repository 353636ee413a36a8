package us.sollevo.issandips;

import java.util.ArrayDeque;
import java.util.Deque;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Walks the parse tree and writes one ROW a statement under ISSDataStructure.root: an ASSIGNMENT
 * with LHS and RHS, the RHS EXPRESSION holding the expression in postfix order (operands through
 * ExternalTaskMethodds.SetTextORNumber and setArray, operators as OPERATOR elements); a
 * SUBROUTINE with an EXPRESSION an argument; an IF with its MINTERMS, its rows and an ELSE. A
 * comment on a statement's line goes to that row through cmndDocAdded, another one to a row of
 * its own.
 */
public class XMLGenerator extends ISSBaseListener {

    /** The current row's assignment, null on a row without one. */
    public static Element AssignmentExpression;

    /** Where operands of an expression that is not written (a condition, a simple index) go. */
    private static final Element SKIP = DocumentHelper.createElement("SKIP");

    /**
     * One output element for each open whole expression. Subexpressions write to the top one.
     */
    private final Deque<Element> targets = new ArrayDeque<Element>();
    /**
     * The root in force before each open IF, so nested IFs restore in the right order.
     */
    private final Deque<Element> savedRoots = new ArrayDeque<Element>();
    private Element subroutine;
    private Element lhs;
    private Element pendingIndex;
    private int lastStatementLine = -1;

    private void newRow() {
        ISSDataStructure.row = ISSDataStructure.root.addElement("ROW");
        // Cleared so a call or IF row does not see the previous row's assignment.
        AssignmentExpression = null;
    }

    @Override
    public void enterStatement(ISSParser.StatementContext ctx) {
        // statement(1) of an if is its else branch. Its rows go under an ELSE added to the IF,
        // which is the root here, and the ELSE root is dropped when exitIfStatement restores the
        // saved one.
        if (ctx.getParent() instanceof ISSParser.IfStatementContext
                && ctx == ((ISSParser.IfStatementContext) ctx.getParent()).statement(1)) {
            ISSDataStructure.root = ISSDataStructure.root.addElement("ELSE");
        }
        // A statement that is only a comment gets its row from visitTerminal.
        if (ctx.assignment() != null || ctx.call() != null || ctx.ifStatement() != null) {
            newRow();
        }
    }

    /** A comment, a statement of its own or one before an else. */
    @Override
    public void visitTerminal(TerminalNode node) {
        if (node.getSymbol().getType() == ISSParser.COMMENT) {
            // A comment on the line where the last statement ended goes to that statement's row.
            // Before any row exists, a new one is made.
            if (node.getSymbol().getLine() != lastStatementLine || ISSDataStructure.row == null) {
                newRow();
            }
            // Drops the two opening characters of the comment.
            String text = node.getText().substring(2);
            String command = "";
            // A leading quoted word is the command: the text "go" fast gives the quoted "go" as
            // command and " fast" as doc. Without a closing quote the command is empty.
            if (text.startsWith("\"") && text.indexOf('"', 1) > 0) {
                command = text.substring(0, text.indexOf('"', 1) + 1);
            }
            ExternalTaskMethodds.cmndDocAdded(command, text.substring(command.length()));
        }
    }

    @Override
    public void exitStatement(ISSParser.StatementContext ctx) {
        // A comment-only statement does not move the line, so a comment after it is not taken as
        // on its line.
        if (ctx.COMMENT() == null) {
            lastStatementLine = ctx.getStop().getLine();
        }
    }

    @Override
    public void enterAssignment(ISSParser.AssignmentContext ctx) {
        // LHS and RHS/EXPRESSION exist before the target and expression are walked. enterEveryRule
        // finds the EXPRESSION through them.
        AssignmentExpression = ISSDataStructure.row.addElement("ASSIGNMENT");
        lhs = AssignmentExpression.addElement("LHS");
        AssignmentExpression.addElement("RHS").addElement("EXPRESSION");
    }

    @Override
    public void enterTarget(ISSParser.TargetContext ctx) {
        if (ctx.expression() == null) {
            ExternalTaskMethodds.SetTextORNumber(ctx.NAME().getText(), lhs);
        } else {
            setArray(ctx.getText(), lhs);
        }
    }

    @Override
    public void enterCall(ISSParser.CallContext ctx) {
        subroutine = ISSDataStructure.row.addElement("SUBROUTINE");
        subroutine.addAttribute("name", ctx.NAME().getText());
    }

    @Override
    public void enterIfStatement(ISSParser.IfStatementContext ctx) {
        savedRoots.push(ISSDataStructure.root);
        ISSDataStructure.root = ISSDataStructure.row.addElement("IF");
        new ListMinterms().minTermListed(ctx);
    }

    @Override
    public void exitIfStatement(ISSParser.IfStatementContext ctx) {
        ISSDataStructure.root = savedRoots.pop();
    }

    @Override
    public void exitCompilationUnit(ISSParser.CompilationUnitContext ctx) {
        // Leaves root at SEQUENCE for the next walk.
        ISSDataStructure.root = ISSDataStructure.doc.getRootElement();
    }

    /** An expression that is not part of a larger one gets the element its postfix goes to. */
    private static boolean isWholeExpression(ParserRuleContext ctx) {
        // Parenthesized subexpressions are excluded as well, so they write to the enclosing
        // expression's target.
        return ctx instanceof ISSParser.ExpressionContext && !(ctx.getParent() instanceof ISSParser.ExpressionContext)
                && !(ctx.getParent() instanceof ISSParser.ParenExprContext);
    }

    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
        if (!isWholeExpression(ctx)) {
            return;
        }
        ParserRuleContext parent = ctx.getParent();
        if (parent instanceof ISSParser.AssignmentContext) {
            targets.push(AssignmentExpression.element("RHS").element("EXPRESSION"));
        } else if (parent instanceof ISSParser.CallContext) {
            targets.push(subroutine.addElement("EXPRESSION"));
        } else if (parent instanceof ISSParser.IfStatementContext) {
            // The MINTERMS hold the condition, so its operands are discarded.
            targets.push(SKIP);
        } else {
            // An index expression, whose parent is an array operand or a target. setArray ran just
            // before it and chose where it goes.
            targets.push(pendingIndex);
        }
    }

    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
        if (isWholeExpression(ctx)) {
            targets.pop();
        }
    }

    /** Writes an array operand; its index expression goes into ITRINDEX when setArray asks so. */
    private void setArray(String text, Element elem) {
        // Cleared before and after, so one array's setting never carries over to the next.
        ExternalTaskMethodds.arrayExpFlag = false;
        // "8tickh" becomes "8'h". Only a tick after digits and before a base letter changes.
        ExternalTaskMethodds.setArray(text.replaceAll("\\b(\\d+)tick(?=[bBoOdDhH])", "$1'"), elem);
        pendingIndex = ExternalTaskMethodds.arrayExpFlag ? ExternalTaskMethodds.ITRINDEX : SKIP;
        ExternalTaskMethodds.arrayExpFlag = false;
    }

    @Override
    public void enterArrayExpr(ISSParser.ArrayExprContext ctx) {
        setArray(ctx.getText(), targets.peek());
    }

    @Override
    public void exitNameExpr(ISSParser.NameExprContext ctx) {
        ExternalTaskMethodds.SetTextORNumber(ctx.getText(), targets.peek());
    }

    @Override
    public void exitNumberExpr(ISSParser.NumberExprContext ctx) {
        // Every "tick" becomes "'", e.g. "8tickhFF" becomes "8'hFF".
        ExternalTaskMethodds.SetTextORNumber(ctx.getText().replace("tick", "'"), targets.peek());
    }

    @Override
    public void exitUnaryExpr(ISSParser.UnaryExprContext ctx) {
        targets.peek().addElement("OPERATOR").addAttribute("type", "unary").setText(ctx.op.getText());
    }

    @Override
    public void exitBinaryExpr(ISSParser.BinaryExprContext ctx) {
        targets.peek().addElement("OPERATOR").setText(ctx.op.getText());
    }
}
