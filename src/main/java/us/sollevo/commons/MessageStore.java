package us.sollevo.commons;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;

/**
 * The numbered error and warning texts, read from one properties resource: key E&lt;code&gt; for
 * an error, W&lt;code&gt; for a warning. Arguments fill the %s places in order; a place left
 * without an argument keeps its %s.
 */
public class MessageStore {

    private final Properties messages = new Properties();

    public MessageStore(String resource) {
        // A missing resource leaves the table empty, so every lookup falls back to its ERROR-B or
        // WARN-B code text.
        try (InputStream in = MessageStore.class.getClassLoader().getResourceAsStream(resource)) {
            if (in != null) {
                messages.load(in);
            }
        } catch (IOException ex) {
            System.err.println("ERROR-B: Unable to read messages " + resource + " " + ex);
        }
    }

    public String getError(long code) {
        return getError(code, Collections.emptyList());
    }

    public String getError(long code, List<?> args) {
        return fill(messages.getProperty("E" + code, "ERROR-B: " + code), args);
    }

    public String getWarn(long code, List<?> args) {
        return fill(messages.getProperty("W" + code, "WARN-B: " + code), args);
    }

    private static String fill(String text, List<?> args) {
        for (Object arg : args) {
            // quoteReplacement keeps a $ or \ in an argument literal. "Bad %s in %s" with [7]
            // gives "Bad 7 in %s", and arguments beyond the places change nothing.
            text = text.replaceFirst("%s", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        return text;
    }
}
