/*
 * Tests the MATLAB parameter flow. YamlParser reads field lists from generated YAML,
 * LocationOptimizer packs the records into registers per type, and YamlDiff pairs records that
 * changed between two files. It also tests YamlParser.fi, which returns fixed-point values as
 * strings.
 */
package com.sollevo.matlabparameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sollevo.matlabparameter.model.Parameters;
import com.sollevo.matlabparameter.model.Registers;
import com.sollevo.matlabparameter.yamlparser.YamlDiff;
import com.sollevo.matlabparameter.yamlparser.YamlParser;

public class MatlabParameterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each spec is "Category|Name|Format|Description". The bar is escaped because split takes a
	 * regex, and Format is quoted because fixdt(...) holds commas and parentheses.
	 */
	private File yaml(String name, String... fields) throws Exception {
		StringBuilder sb = new StringBuilder("fields:\n");
		for (String f : fields) {
			String[] p = f.split("\\|");
			sb.append("  - Category: ").append(p[0]).append("\n    Name: ").append(p[1])
					.append("\n    Format: \"").append(p[2]).append("\"\n    Description: ").append(p[3]).append("\n");
		}
		File file = tmp.newFile(name);
		Files.write(file.toPath(), sb.toString().getBytes("UTF-8"));
		return file;
	}

	@Test
	public void readsYamlAndPacksRegistersPerType() throws Exception {
		File file = yaml("p.yml", "volatile/shadow|gain|fixdt(1,16,4)|Gain", "analog|vref|double|Ref",
				"volatile|enable|boolean|Enable", "volatile|count|uint8|Count", "shadow|big|int32|Big");
		// The assertions show that a "volatile/shadow" category yields one record per type, and
		// that the analog entry is not among the five records. getOffset holds the bit width: 16
		// for fixdt(1,16,4), 1 for boolean and 8 for uint8.
		ArrayList<Parameters> params = new YamlParser().readYamlData(file);
		assertEquals(5, params.size());
		assertEquals("volatile", params.get(0).getType());
		assertEquals("shadow", params.get(1).getType());
		assertEquals("16", params.get(1).getOffset());
		assertEquals("1", params.get(2).getOffset());
		assertEquals("8", params.get(3).getOffset());

		// The expected packing is one volatile register (gain 16 + enable 1 + count 8 = 25 bits)
		// and two shadow registers, gain and big, each alone. Names run Reg0, Reg1, Reg2 in order.
		ArrayList<Registers> regs = new LocationOptimizer().optimizeLocation(params);
		assertEquals(3, regs.size());
		String[] types = { "volatile", "shadow", "shadow" };
		int[] counts = { 3, 1, 1 };
		for (int i = 0; i < regs.size(); i++) {
			Registers reg = regs.get(i);
			assertEquals("Reg" + i, reg.getRegname());
			assertEquals(types[i], reg.getRegType());
			assertEquals(counts[i], reg.getFields().size());
			int bits = 0;
			for (Parameters p : reg.getFields()) {
				assertNotNull(p);
				assertEquals(reg.getRegType(), p.getType());
				bits += Integer.parseInt(p.getOffset());
			}
			// The summed field widths of each register must fit within REG_SIZE.
			assertTrue(bits <= LocationOptimizer.REG_SIZE);
		}

		// a field wider than a register gets one of its own
		regs = new LocationOptimizer().optimizeLocation(new YamlParser().readYamlData(
				yaml("wide.yml", "shadow|wide|fixdt(1,64,8)|Wide", "shadow|flag|boolean|Flag")));
		assertEquals(2, regs.size());
		assertEquals("wide", regs.get(0).getFields().get(0).getField());
		assertEquals("flag", regs.get(1).getFields().get(0).getField());
	}

	@Test
	public void diffPairsChangedRecords() throws Exception {
		// Between the two files, a changes its description, b its format (16 to 8 bits) and d its
		// type, while c is unchanged and so must be missing from the diff.
		File pre = yaml("pre.yml", "volatile|a|uint8|A", "shadow|b|uint16|B", "volatile|c|boolean|C", "shadow|d|uint8|D");
		File curr = yaml("curr.yml", "volatile|a|uint8|A2", "shadow|b|uint8|B", "volatile|c|boolean|C", "volatile|d|uint8|D");
		Map<Parameters, Parameters> diff = YamlDiff.getYamlDiff(pre, curr);
		assertEquals(3, diff.size());
		for (Map.Entry<Parameters, Parameters> e : diff.entrySet()) {
			// Each pair matches by field name, and the value is the record from the current file.
			assertEquals(e.getKey().getField(), e.getValue().getField());
			String f = e.getKey().getField();
			if (f.equals("a")) {
				assertEquals("A2", e.getValue().getDesc());
			} else if (f.equals("b")) {
				assertEquals("8", e.getValue().getOffset());
			} else {
				assertEquals("d", f);
				assertEquals("volatile", e.getValue().getType());
			}
		}

		// a second call starts afresh; an appended record is paired with a copy of itself, type empty
		File appended = yaml("app.yml", "volatile|a|uint8|A", "shadow|b|uint16|B", "volatile|c|boolean|C",
				"shadow|d|uint8|D", "volatile|x|uint8|X");
		diff = YamlDiff.getYamlDiff(pre, appended);
		// Only x differs here, because the first four records equal those of pre.
		assertEquals(1, diff.size());
		Parameters x = diff.keySet().iterator().next();
		assertEquals("x", x.getField());
		assertEquals("x", diff.get(x).getField());
		assertEquals("", diff.get(x).getType());
	}

	@Test
	public void fixedPointRoundsAndSaturates() {
		YamlParser p = new YamlParser();
		// The arguments read as value, signedness, word length and fraction length. For example,
		// 1.5 * 2^4 = 24, and 0.04 * 16 = 0.64 rounds to 1.
		assertEquals("24", p.fi(1.5, 1, 8, 4));
		assertEquals("1", p.fi(0.04, 1, 8, 4));
		assertEquals("0", p.fi(0.03, 1, 8, 4));
		// 100 * 16 = 1600 saturates to 127, the signed 8-bit maximum, and -100 goes to -128.
		assertEquals("127", p.fi(100, 1, 8, 4));
		assertEquals("-128", p.fi(-100, 1, 8, 4));
		assertEquals("-3", p.fi(-0.2, 1, 8, 4));
		assertEquals("255", p.fi(300, 0, 8, 0));
		// A fraction length of -2 divides by 4, so 12 becomes 3.
		assertEquals("3", p.fi(12, 0, 8, -2));
		assertEquals("Error occure! Negative value cannot be driven for unsigned type", p.fi(-1, 0, 8, 0));
	}
}
