package us.sollevo.idsbatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import us.sollevo.commons.MessageStore;

/**
 * The batch program. Its static members are the settings every package reads.
 */
public class IDSBatch {

    public static boolean debug = false;
    public static boolean verbose = false;
    /** The address unit in bits. */
    public static int unit = 32;
    public static long blockSize = 4096;
    public static boolean userSpecifiedUnit = false;
    public static boolean userSpecifiedBlockSize = false;
    /** The installation folder, from the setting ids.installpath; the working folder by default. */
    public static String INSTALLPATH = System.getProperty("ids.installpath", System.getProperty("user.dir"));
    public static MessageStore msgStore = new MessageStore("img/messages.properties");

    /**
     * Copies a classpath resource to a temporary file, so it can be read as a file also from a
     * packaged jar.
     */
    public static File getFileFromResource(String resource) throws IOException {
        InputStream in = IDSBatch.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new FileNotFoundException("ERROR-B: Resource " + resource + " not found");
        }
        File file = File.createTempFile("ids", "_" + new File(resource).getName());
        file.deleteOnExit();
        try (InputStream resIn = in) {
            Files.copy(resIn, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
