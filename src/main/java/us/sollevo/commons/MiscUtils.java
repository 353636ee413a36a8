package us.sollevo.commons;

public class MiscUtils {

    /** "windows" on any Windows, else the lower-case name of the system. */
    public static String getOsName() {
        String os = System.getProperty("os.name").toLowerCase();
        // "Windows 10" and "Windows Server 2019" both give "windows".
        if (os.startsWith("windows")) {
            return "windows";
        }
        return os;
    }
}
