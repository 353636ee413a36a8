/*
 * Turns numeric text written in several notations into plain decimal text; parsing goes through
 * BigInteger, so values wider than a long keep all their digits.
 */
package us.sollevo.commons;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SollevoUtils {

    private static final Pattern C_HEX = Pattern.compile("0[xX]([0-9a-fA-F_]+)");
    /**
     * The width before the quote is matched but never used, and the digit class allows hex digits
     * for every base, so a digit too big for its base, as in 4'b12, makes BigInteger throw.
     */
    private static final Pattern VERILOG = Pattern.compile("(\\d*)'[sS]?([bBoOdDhH])([0-9a-fA-F_]+)");
    private static final Pattern SIZE = Pattern.compile("(\\d+)\\s*([kKmMgG])");

    /**
     * Converts a number written as decimal, C hex (0x1F), Verilog ('h1F, 8'hFF, 4'b1010, 'd12,
     * 'o17) or a size (4k, 2M, 1G, powers of 1024) to plain decimal text. A leading minus stays.
     * Anything else gives "".
     */
    public static String convertToIDSNumericType(String number) {
        if (number == null) {
            return "";
        }
        String text = number.trim();
        String sign = "";
        if (text.startsWith("-")) {
            sign = "-";
            text = text.substring(1).trim();
        }
        BigInteger value = null;
        Matcher m;
        try {
            if (text.matches("\\d+")) {
                value = new BigInteger(text);
            } else if ((m = C_HEX.matcher(text)).matches()) {
                value = new BigInteger(m.group(1).replace("_", ""), 16);
            } else if ((m = VERILOG.matcher(text)).matches()) {
                value = new BigInteger(m.group(3).replace("_", ""), radix(m.group(2)));
            } else if ((m = SIZE.matcher(text)).matches()) {
                // indexOf maps k, m and g to 0, 1 and 2, so the shift is 10, 20 or 30 bits; 2M
                // gives 2 shifted left by 20, that is 2097152.
                int shift = 10 * ("kmg".indexOf(m.group(2).toLowerCase()) + 1);
                value = new BigInteger(m.group(1)).shiftLeft(shift);
            }
        } catch (NumberFormatException ex) {
            value = null;
        }
        if (value == null) {
            return "";
        }
        return sign + value.toString();
    }

    private static int radix(String base) {
        switch (base.toLowerCase()) {
        case "b":
            return 2;
        case "o":
            return 8;
        case "d":
            return 10;
        default:
            return 16;
        }
    }
}
