/*
 * Reads a whole file and returns its bytes decoded as UTF-8 text.
 */
package us.sollevo.issandips;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class issInputFile {

    public static String readDataFromFile(File inputFile) throws IOException {
        return new String(Files.readAllBytes(inputFile.toPath()), StandardCharsets.UTF_8);
    }
}
