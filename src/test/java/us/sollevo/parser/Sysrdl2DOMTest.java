/*
 * Checks Sysrdl2DOM.preProcessFile with nested `ifdef/`elseif/`else/`endif blocks and `define.
 * Only lines in taken branches remain, and the directives themselves are dropped.
 */
package us.sollevo.parser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Scanner;

import org.junit.Test;

public class Sysrdl2DOMTest {

    @Test
    public void nestedConditions() throws Exception {
        // With A and C defined and B not, the inner chain takes `elseif C ("ac"). The second chain
        // takes C ("c") and skips the later A branch. D is defined only inside a false `ifdef B,
        // so "no-d" is kept.
        String in = String.join("\n", "`define A \"1\"", "`define C \"1\"", "top",
                "`ifdef A", "a", "`ifdef B", "ab", "`elseif C", "ac", "`else", "a-not-bc", "`endif", "`else", "not-a", "`endif",
                "`ifdef B", "b", "`elseif X", "x", "`elseif C", "c", "`elseif A", "a-again", "`else", "none", "`endif",
                "`ifdef B", "`define D \"1\"", "`endif", "`ifdef D", "d", "`else", "no-d", "`endif", "end");
        // The \A delimiter reads the whole output as one token.
        Scanner out = new Scanner(new Sysrdl2DOM().preProcessFile(new ByteArrayInputStream(in.getBytes("UTF-8")), "test")).useDelimiter("\\A");
        assertEquals("top\na\nac\nc\nno-d\nend\n", out.next());
    }
}
