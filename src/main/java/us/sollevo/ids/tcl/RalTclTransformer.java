/*
 * Runs a bundled Tcl script, resolved through IDSBatch as img/tcl/ralf.tcl, in an interpreter from
 * the tcl.lang package to turn one input file into text. evalRalTclScript gives the script its
 * inputs as Tcl variables, evaluates it, and reads the result back from the variable final_output.
 * Failures come back as an error string rather than as an exception.
 */
package us.sollevo.ids.tcl;

import java.io.FileNotFoundException;

import tcl.lang.Interp;
import tcl.lang.TclException;

import us.sollevo.ids.tcl.exceptions.RALNoInterpreterSetException;
import us.sollevo.idsbatch.IDSBatch;

public class RalTclTransformer {

    /*
     * Class Member Variables Declaration Section
     */
    Interp idsInterp;

    /*
     * Methods Definitions Section
     */
    public RalTclTransformer() {

        idsInterp = new Interp();
    }

    public String evalRalTclScript(String file_path, String ralfTopElem)
            throws RALNoInterpreterSetException, TclException, FileNotFoundException {

        String final_output = "";
        try {
            if (idsInterp == null) {
                throw new RALNoInterpreterSetException();
            }

            // The script reads its inputs from these variables, so they must be set before
            // evalFile runs.
            idsInterp.setVar("file_name", file_path, 0);
            idsInterp.setVar("top_level_name", ralfTopElem, 0);

            // The batch settings are used only when flagged as given by the user; otherwise block
            // size 4096 and address unit 32 are passed, as strings.
            if (IDSBatch.userSpecifiedBlockSize) {
                idsInterp.setVar("block_size", Long.toString(IDSBatch.blockSize), 0);
            } else {
                idsInterp.setVar("block_size", "4096", 0);
            }

            if (IDSBatch.userSpecifiedUnit) {
                idsInterp.setVar("address_unit", Integer.toString(IDSBatch.unit), 0);
            } else {
                idsInterp.setVar("address_unit", "32", 0);
            }

            if(IDSBatch.debug)
                System.out.println("Executing Tcl Script.......");
            
            idsInterp.evalFile(IDSBatch.getFileFromResource("img/tcl/ralf.tcl").getAbsolutePath());
            if (IDSBatch.debug) {
                System.out.println("Executed successfully");
            }
            // The script must leave its result in final_output; if reading it throws, the catch
            // below turns that into an error string.
            final_output = idsInterp.getVar("final_output", 0).toString();
        } catch (Exception ex) {
            // Any exception is reported as the file path plus the interpreter's current result
            // text.
            final_output = "Error In : file " + file_path+" : "+idsInterp.getResult().toString();
            return final_output;
        } finally {
            // Disposal runs on success and on error, so the interpreter is released after a single
            // evaluation.
            idsInterp.dispose();
        }

        return final_output;
    }

    public static void main(String args[]) {
        RalTclTransformer ral = new RalTclTransformer();
        try {
            System.out.println("completed....");
        } catch (Exception ex) {
            System.out.println("exception occur " + ex.getMessage());
        }
        finally{
            
            ral.idsInterp.dispose();
        }

    }
}
