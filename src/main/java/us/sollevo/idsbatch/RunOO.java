package us.sollevo.idsbatch;

import java.io.File;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

import us.sollevo.commons.SollevoUtils;
import us.sollevo.ids.tcl.IDSConfigXMLHandler;

/**
 * Applies the settings a document converter wrote beside its output.
 */
public class RunOO {

    /**
     * Reads the address unit (unit, in bits) and the block size (block_size) from a converter's
     * &lt;name&gt;_config.xml into IDSBatch and marks them user-specified. With keepUserUnit or
     * keepUserBlockSize, a value the user already specified is kept.
     */
    public void updateSettingsFromConfigFile(String configFilePath, boolean keepUserUnit, boolean keepUserBlockSize) throws DocumentException {
        IDSConfigXMLHandler conf = new IDSConfigXMLHandler(new SAXReader().read(new File(configFilePath)));
        // A missing setting gives null, which converts to "", so the current value stays. Values
        // may be hex or sizes, e.g. "0x20" or "4k".
        String unit = SollevoUtils.convertToIDSNumericType(conf.getConfElemValue("unit"));
        if (!unit.isEmpty() && !(keepUserUnit && IDSBatch.userSpecifiedUnit)) {
            // A unit beyond int range throws NumberFormatException.
            IDSBatch.unit = Integer.parseInt(unit);
            // Once this is marked, a later read with keepUserUnit keeps this value.
            IDSBatch.userSpecifiedUnit = true;
        }
        String blockSize = SollevoUtils.convertToIDSNumericType(conf.getConfElemValue("block_size"));
        if (!blockSize.isEmpty() && !(keepUserBlockSize && IDSBatch.userSpecifiedBlockSize)) {
            IDSBatch.blockSize = Long.parseLong(blockSize);
            IDSBatch.userSpecifiedBlockSize = true;
        }
        if (IDSBatch.debug) {
            System.out.println("Settings from " + configFilePath + " : unit " + IDSBatch.unit + ", block size " + IDSBatch.blockSize);
        }
    }
}
