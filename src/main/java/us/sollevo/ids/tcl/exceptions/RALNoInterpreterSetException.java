package us.sollevo.ids.tcl.exceptions;

/**
 * Thrown when RalTclTransformer has no Tcl interpreter to run the RALF script with.
 */
public class RALNoInterpreterSetException extends Exception {

    public RALNoInterpreterSetException() {
        // Carries a fixed message and no cause.
        super("No Tcl interpreter set for the RALF script");
    }
}
