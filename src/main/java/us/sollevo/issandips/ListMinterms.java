/*
 * Rewrites a logical condition into sum-of-products form and records it under
 * ISSDataStructure.root: one MINTERMS element per call, one TERM per product term and one VARIABLE
 * per literal. Comparisons are first encoded as single names by convertToVariable, and dots as
 * Dd_Oo_Tt, so the jbool_expressions parser sees only plain variables. After RuleSet.toSop the
 * dots are restored, and addVarElem decodes each name back into a name, comparison type and value.
 * Progress sits in static fields, and isMinTermEval turns true only after a whole condition
 * succeeds.
 */
package us.sollevo.issandips;

import com.bpodgursky.jbool_expressions.Expression;
import com.bpodgursky.jbool_expressions.parsers.ExprParser;
import com.bpodgursky.jbool_expressions.rules.RuleSet;

import org.antlr.v4.runtime.tree.ParseTree;
import org.dom4j.Element;

public class ListMinterms {

    static Element MinTermSElem;
    static Element MinTerm;
    static boolean isMinTermEval;
    static String LogicalExpr;
    static boolean debugListMinterms = false;

    /**
     * The fields are static, so constructing any instance clears the state seen by every other
     * one; MinTermSElem is not reset.
     */
    public ListMinterms() {
        MinTerm = null;
        isMinTermEval = false;
        LogicalExpr = "";
    }

    public void minTermListed(ParseTree ctx) {
        try {
            String[] sopParts;
            MinTermSElem = ISSDataStructure.root.addElement("MINTERMS");

            // The condition is the text of ctx's third child; && and || become the & and | used by
            // the boolean parser.
            LogicalExpr = ctx.getChild(2).getText();
            LogicalExpr = LogicalExpr.replace("&&", "&").replace("||", "|");

            if (debugListMinterms) {
                System.out.println("Input Logical Exp:Before " + LogicalExpr);
            }
            LogicalExpr = ExternalTaskMethodds.convertToVariable(LogicalExpr).replace(".", "Dd_Oo_Tt");
            if (debugListMinterms) {
                System.out.println("Input Logical Exp:after " + LogicalExpr);
            }
            if (debugListMinterms) {
                System.out.println("Input Logical Exp in boolean form: " + LogicalExpr);
            }

            Expression expression = ExprParser.parse(LogicalExpr);
            Expression sopForm = RuleSet.toSop(expression);

            // Parentheses and spaces are stripped so the SOP string splits on | into product terms
            // and then on & into literals. Example: a==1 && !(b<2) gives one term with the
            // literals a_ips_EQ_1 and !b_ips_LT_2.
            String sopResolvedForm = sopForm.toString().replace("(", "").replace(")", "").replace(" ", "");
            if (debugListMinterms) {
                System.out.println("sop of input after conver && to & etc.: " + LogicalExpr);
            }

            sopResolvedForm = sopResolvedForm.replace("Dd_Oo_Tt", ".");
            sopParts = sopResolvedForm.split("[|]");

            for (String sopPart : sopParts) {
                MinTerm = MinTermSElem.addElement("TERM");
                if (debugListMinterms) {
                    System.out.println("sop's: " + sopPart);
                }
                String termVarType = "1";
                if (sopPart.contains("&")) {
                    String[] andSplit = sopPart.split("[&]");
                    for (String andSplitPart : andSplit) {
                        termVarType = "1";
                        // Since != was already encoded, any remaining ! marks a negated literal;
                        // the ! is removed and the literal gets type 0.
                        if (andSplitPart.contains("!")) {
                            andSplitPart = andSplitPart.replace("!", "");
                            termVarType = "0";
                        }
                        addVarElem(MinTerm, andSplitPart, termVarType);
                    }
                } else {
                    termVarType = "1";
                    if (sopPart.contains("!")) {
                        sopPart = sopPart.replace("!", "");
                        termVarType = "0";
                    }
                    addVarElem(MinTerm, sopPart, termVarType);
                }
            }
            isMinTermEval = true;
        } catch (Exception ex) {
            // On failure, isMinTermEval is not set, and the MINTERMS element already added to root
            // stays, possibly holding some TERMs.
            System.out.println("ERROR:B " + ex.getMessage() + " occured at minTermListed method");
        }
    }

    /**
     * A comparison gives its left side as name, a type and its right side as text. Example:
     * !b_ips_LT_2 arrives as b_ips_LT_2 with type 0 and becomes name b, type GTEQUAL, text 2.
     */
    private void addVarElem(Element MinTerm, String andSplitPart, String termVarType) {
        Element varElem = MinTerm.addElement("VARIABLE");

        // The check order matters: "_ips_LT_" is not a substring of "_ips_LTEQ_", since the EQ
        // sits between LT and the underscore, so both tests are needed. A negated comparison
        // (termVarType "0") takes the complementary type.
        if (andSplitPart.contains("_ips_EQ_")) {
            String[] equalPart = andSplitPart.split("_ips_EQ_");
            varElem.addAttribute("name", equalPart[0]).addAttribute("type", termVarType.equals("1") ? "BEQUAL" : "NEQUAL").setText(equalPart[1]);
        } else if (andSplitPart.contains("_ips_NEQ_")) {
            String[] equalPart = andSplitPart.split("_ips_NEQ_");
            varElem.addAttribute("name", equalPart[0]).addAttribute("type", termVarType.equals("1") ? "NEQUAL" : "BEQUAL").setText(equalPart[1]);
        } else if (andSplitPart.contains("_ips_LT_")) {
            String[] equalPart = andSplitPart.split("_ips_LT_");
            varElem.addAttribute("name", equalPart[0]).addAttribute("type", termVarType.equals("1") ? "LT" : "GTEQUAL").setText(equalPart[1]);
        } else if (andSplitPart.contains("_ips_LTEQ_")) {
            String[] equalPart = andSplitPart.split("_ips_LTEQ_");
            varElem.addAttribute("name", equalPart[0]).addAttribute("type", termVarType.equals("1") ? "LTEQUAL" : "GT").setText(equalPart[1]);
        } else if (andSplitPart.contains("_ips_GT_")) {
            String[] equalPart = andSplitPart.split("_ips_GT_");
            varElem.addAttribute("name", equalPart[0]).addAttribute("type", termVarType.equals("1") ? "GT" : "LTEQUAL").setText(equalPart[1]);
        } else if (andSplitPart.contains("_ips_GTEQ_")) {
            String[] equalPart = andSplitPart.split("_ips_GTEQ_");
            varElem.addAttribute("name", equalPart[0]).addAttribute("type", termVarType.equals("1") ? "GTEQUAL" : "LT").setText(equalPart[1]);
        } else {
            // A literal with no comparison, such as !ready, becomes name ready with text 0.
            varElem.addAttribute("name", andSplitPart).setText(termVarType);
        }
    }
}
