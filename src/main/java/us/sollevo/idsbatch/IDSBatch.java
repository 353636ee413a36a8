package us.sollevo.idsbatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import us.sollevo.commons.MessageStore;
import us.sollevo.commons.SollevoUtils;

/**
 * The batch program: reads a register map from a source (.docx, .gsheet or .xrsl), validates it,
 * and writes it as the source's .xrsl intermediate (-out xrsl) or annotated with addresses
 * (-annotate_only). Its static members are the settings every package reads.
 */
public class IDSBatch {

    /**
     * These settings are static and never reset, so a flag set by one idsBatchWrapper call stays
     * for later calls in the same JVM.
     */
    public static boolean debug = false;
    public static boolean verbose = false;
    /** The address unit in bits. */
    public static int unit = 32;
    public static long blockSize = 4096;
    public static boolean userSpecifiedUnit = false;
    public static boolean userSpecifiedBlockSize = false;
    /** The installation folder, from the setting ids.installpath; the working folder by default. */
    public static String INSTALLPATH = System.getProperty("ids.installpath", System.getProperty("user.dir"));
    /**
     * Loaded once at class load. Without the resource, every message is its bare code text.
     */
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
        // Removed when the JVM exits normally.
        file.deleteOnExit();
        try (InputStream resIn = in) {
            // createTempFile has already made the empty file, so the copy needs REPLACE_EXISTING.
            Files.copy(resIn, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The objects that get an address and an endaddress when a map is annotated. */
    private static final List<String> addressedElems = Arrays.asList("system", "board", "chip", "block", "section", "reg", "mem");

    public static void main(String[] args) {
        System.exit(idsBatchWrapper(args));
    }

    /**
     * Runs the batch program; 0 on success, -1 on failure. Options: -out xrsl, -annotate_only,
     * -nocache, -force, -debug, -verbose.
     */
    public static int idsBatchWrapper(String[] args) {
        String source = null;
        String out = null;
        boolean annotateOnly = false, noCache = false, force = false;
        for (int i = 0; i < args.length; i++) {
            // A trailing -out with no value falls through to the unknown-option error.
            if (args[i].equals("-out") && i + 1 < args.length) {
                out = args[++i];
            } else if (args[i].equals("-annotate_only")) {
                annotateOnly = true;
            } else if (args[i].equals("-nocache")) {
                noCache = true;
            } else if (args[i].equals("-force")) {
                force = true;
            } else if (args[i].equals("-debug")) {
                debug = true;
            } else if (args[i].equals("-verbose")) {
                verbose = true;
            } else if (args[i].startsWith("-") || source != null) {
                System.err.println("ERROR-B: Unknown option " + args[i]);
                System.err.println("         Usage: IDSBatch [-out xrsl] [-annotate_only] [-nocache] [-force] [-debug] [-verbose] <source>");
                return -1;
            } else {
                source = args[i];
            }
        }
        // xrsl is the only output format accepted.
        if (source == null || (out != null && !out.equals("xrsl"))) {
            System.err.println("ERROR-B: Usage: IDSBatch [-out xrsl] [-annotate_only] [-nocache] [-force] [-debug] [-verbose] <source>");
            return -1;
        }
        File srcFile = new File(source).getAbsoluteFile();
        Document doc = readSource(srcFile, noCache, force);
        if (doc == null) {
            return -1;
        }
        if (!new Validator().validateIDSXML(doc)) {
            System.err.println("ERROR-B: " + source + " is not a valid register map.");
            return -1;
        }
        // Strips only the last extension: "map.v2.docx" gives "map.v2".
        String name = srcFile.getName().replaceAll("\\.[^.]+$", "");
        try {
            // The xrsl is written before annotating, so it never holds address attributes. It goes
            // to .ids, and the annotated map goes to ids.
            if (out != null) {
                writeDoc(doc, new File(srcFile.getParent() + File.separator + ".ids" + File.separator + name + ".xrsl"));
            }
            if (annotateOnly) {
                // The root starts at address 0 and gets an address even when its name is not in
                // addressedElems.
                annotate(doc.getRootElement(), 0);
                writeDoc(doc, new File(srcFile.getParent() + File.separator + "ids" + File.separator + name + ".xml"));
            }
        } catch (IOException ex) {
            System.err.println("ERROR-B: Unable to write the output of " + source + " : " + ex.getMessage());
            return -1;
        }
        return 0;
    }

    private static Document readSource(File srcFile, boolean noCache, boolean force) {
        String path = srcFile.getPath();
        // Extensions are matched case-sensitively, so "MAP.DOCX" is read as XML.
        if (path.endsWith(".docx")) {
            if (noCache) {
                // -nocache skips the time-stamp check, so -force has no effect on it.
                return RunWord.transformDocX_old(path);
            }
            // Unlike the gsheet branch, nothing is printed here when the check fails.
            if (!force && !RunWord.checkRefXRSLTimeStamp(srcFile.getName(), null, srcFile.getParent())) {
                return null;
            }
            return RunWord.transformDocX(path);
        }
        if (path.endsWith(".gsheet")) {
            if (!force && !RunGsheet.checkTimeStamp(srcFile)) {
                System.err.println("ERROR-B: Source file " + path + " was edited and not generated.");
                System.err.println("         You can force IDSBatch to generate files without checking time-stamps by using the -force option");
                return null;
            }
            return RunGsheet.transformGSheet(path);
        }
        // Any other extension, .xrsl included, is parsed as XML.
        try {
            return new SAXReader().read(srcFile);
        } catch (Exception ex) {
            System.err.println("ERROR-B: Unable to read file : " + path + " " + ex.getMessage());
            return null;
        }
    }

    /**
     * Sets the byte address and endaddress of elem and the objects below it, as hex text. An
     * offset counts address units of unit bits from the parent's address; with none, an object
     * follows the one before it. A reg spans 32 bits, a mem count of them, a block its size or
     * else blockSize; other objects their size or else what they hold. Returns the end address.
     */
    private static long annotate(Element elem, long address) {
        // Units below 8 bits count as one byte. Unit 32 gives 4 bytes a unit, unit 8 gives 1, and
        // unit 4 also gives 1.
        long unitBytes = Math.max(unit / 8, 1);
        long next = address;
        // address - 1 means nothing is covered yet.
        long end = address - 1;
        for (Object obj : elem.elements()) {
            Element child = (Element) obj;
            // Other children, and everything below them, get no address.
            if (addressedElems.contains(child.getName())) {
                String offset = child.attributeValue("offset");
                // An offset counts from the parent's address, not from the previous object. With
                // unit 32, offset 2 under a parent at 0x1000 gives 0x1008, and a following reg
                // without offset starts at 0x100C.
                long childAddress = offset == null ? next : address + toLong(offset) * unitBytes;
                next = annotate(child, childAddress) + 1;
                end = Math.max(end, next - 1);
            }
        }
        String name = elem.getName();
        long sizeBytes = 0;
        if (name.equals("reg")) {
            // A reg is 4 bytes whatever the unit.
            sizeBytes = 4;
        } else if (name.equals("mem")) {
            // A mem with no count spans one 4-byte word.
            sizeBytes = 4 * toLong(elem.attributeValue("count", "1"));
        } else if (elem.attributeValue("size") != null) {
            sizeBytes = toLong(elem.attributeValue("size")) * unitBytes;
        } else if (name.equals("block")) {
            // blockSize 4096 with unit 32 spans 16384 bytes, 0x4000.
            sizeBytes = blockSize * unitBytes;
        }
        // The end covers both the declared size and every child, whichever reaches further.
        end = Math.max(end, address + sizeBytes - 1);
        elem.addAttribute("address", String.format("0x%X", address));
        // An empty object with no size ends at its own address, so the next object without an
        // offset starts one byte later.
        elem.addAttribute("endaddress", String.format("0x%X", Math.max(end, address)));
        return Math.max(end, address);
    }

    private static long toLong(String number) {
        String value = SollevoUtils.convertToIDSNumericType(number);
        // Text that cannot be read as a number counts as 0. A value beyond long range throws
        // NumberFormatException.
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static void writeDoc(Document doc, File file) throws IOException {
        // Creates the .ids or ids folder when missing. An existing file is replaced.
        file.getParentFile().mkdirs();
        XMLWriter writer = new XMLWriter(new FileWriter(file), OutputFormat.createPrettyPrint());
        writer.write(doc);
        writer.close();
    }
}
