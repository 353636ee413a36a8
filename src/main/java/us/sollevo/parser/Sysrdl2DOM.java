package us.sollevo.parser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The Verilog-style preprocessor of SystemRDL sources: `define NAME "value", `ifdef NAME,
 * `elseif NAME, `else and `endif, nested.
 */
public class Sysrdl2DOM {

    /**
     * Kept across calls, so a file preprocessed later on this instance sees the earlier defines.
     */
    private final Map<String, String> defines = new HashMap<String, String>();

    /**
     * Returns the lines of the input that the directives keep, directives left out, and closes the
     * input. sourceName names the input in messages.
     */
    public InputStream preProcessFile(InputStream input, String sourceName) throws IOException {
        StringBuilder out = new StringBuilder();
        // one entry per open `ifdef: {enclosing lines kept, this branch kept, a branch taken}
        Deque<boolean[]> conds = new ArrayDeque<boolean[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            // At most three words: the directive, the name, and the rest of the line kept whole as
            // the define's value.
            String[] words = line.trim().split("\\s+", 3);
            // Lines outside any `ifdef are always kept; inside one, only while its current branch
            // is taken.
            boolean kept = conds.isEmpty() || conds.peek()[1];
            boolean defined = words.length > 1 && defines.containsKey(words[1]);
            boolean[] cond = conds.peek();
            if (words[0].equals("`define")) {
                if (kept && words.length > 1) {
                    // One leading and one trailing quote are stripped; a `define with no value
                    // maps the name to an empty string.
                    defines.put(words[1], words.length > 2 ? words[2].replaceAll("^\"|\"$", "") : "");
                }
            } else if (words[0].equals("`ifdef")) {
                // Inside a dropped branch a nested `ifdef stays dropped whatever its name, since
                // kept is false.
                conds.push(new boolean[] { kept, kept && defined, kept && defined });
            } else if (words[0].equals("`elseif") && cond != null) {
                // Taken only when the enclosing lines are kept, no earlier branch was taken, and
                // the name is defined.
                cond[1] = cond[0] && !cond[2] && defined;
                cond[2] |= cond[1];
            } else if (words[0].equals("`else") && cond != null) {
                cond[1] = cond[0] && !cond[2];
                // Marks a branch as taken, so any later `elseif or `else in this block is dropped.
                cond[2] = true;
            } else if (words[0].equals("`endif") && cond != null) {
                conds.pop();
            } else if (words[0].matches("`(elseif|else|endif)")) {
                System.err.println("ERROR-P: " + sourceName + " : " + words[0] + " without `ifdef");
            } else if (kept) {
                out.append(line).append('\n');
            }
        }
        reader.close();
        // An unclosed `ifdef is only reported; the kept lines are still returned.
        if (!conds.isEmpty()) {
            System.err.println("ERROR-P: " + sourceName + " : `ifdef without `endif");
        }
        return new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
