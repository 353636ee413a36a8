/*
 * Saves the XML of ISSDataStructure.doc next to an input file: for /data/seq.txt it writes
 * /data/seq_output/seq_output.xml, creating the folder when needed and replacing any earlier
 * content.
 */
package us.sollevo.issandips;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SaveOutputFiles {

    public static void writeStrToFile(String filePath) {
        try {
            /* Save file to path */
            String fileOutputName, path, outputFileName;
            File outputFile1 = new File(filePath);
            fileOutputName = outputFile1.getName().replace(".txt", "") + "_output";
            path = outputFile1.getAbsoluteFile().getParent() + File.separator + fileOutputName;
            File newDirPath = new File(path);
            if (!newDirPath.exists()) {
                // mkdir creates only the last folder; if it fails, the file creation below throws,
                // and the error is only printed.
                newDirPath.mkdir();
            }
            outputFileName = newDirPath + File.separator + outputFile1.getName().replace(".txt", "") + "_output.xml";
            File outputFile = new File(outputFileName);
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            FileWriter fw = new FileWriter(outputFile.getAbsolutePath());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(ISSDataStructure.doc.asXML());
            bw.close();
        } catch (IOException ex) {
            System.out.println("Exception in writeStrToFile is: " + ex.getMessage());
        }
    }
}
