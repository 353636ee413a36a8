/*
 * Checks that ExcelInterface.getPropFromText takes name=value properties out of braces in free
 * text.
 */
package us.sollevo.excelif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.dom4j.Attribute;
import org.junit.Test;

public class ExcelInterfaceTest {

    @Test
    public void propertiesInBraces() {
        // {0:OFF} has no equals sign and is skipped. Names are lower-cased, spaces around "=" are
        // dropped, and $X is kept as is.
        List<Attribute> props = ExcelInterface.getPropFromText("write it {delay = 5} then {Mode=$X} {0:OFF}");
        assertEquals(2, props.size());
        assertEquals("delay=5", props.get(0).getName() + "=" + props.get(0).getValue());
        assertEquals("mode=$X", props.get(1).getName() + "=" + props.get(1).getValue());
        assertTrue(ExcelInterface.getPropFromText("no code here").isEmpty());
    }
}
