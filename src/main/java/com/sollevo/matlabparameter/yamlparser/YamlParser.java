package com.sollevo.matlabparameter.yamlparser;

import com.sollevo.matlabparameter.LocationOptimizer;
import com.sollevo.matlabparameter.model.Parameters;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class YamlParser {

	public static void main(String[] args) {
		try {
			File file = new File("E:\\project\\java\\MatlabParameter\\src\\main\\java\\com\\example\\matlabparameter\\yamlparser\\input_data.yml");
			YamlParser parser = new YamlParser();
			ArrayList<Parameters> paramList = parser.readYamlData(file);
			LocationOptimizer opt = new LocationOptimizer();
			opt.optimizeLocation(paramList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each YAML field entry is read as a map with keys Category, Name, Format and Description. Any
	 * exception is printed, and the records added so far are still returned.
	 */
	public ArrayList readYamlData(File file) {
		ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
		ArrayList<Parameters> paramList = new ArrayList<Parameters>();
		try {
			//YamlHeader which is used to store data after parsing yml file
			YamlHeader header = mapper.readValue(file, YamlHeader.class);
			int length = header.getFields().size();
			for (int i = 0; i < length; i++) {
				//storing value in respective variable
				String type = (String) header.getFields().get(i).get("Category");
				String name = (String) header.getFields().get(i).get("Name");
				// May append split records to paramList itself, ahead of the current record.
				String finalType = finalzeType((Map) header.getFields().get(i), paramList);
				String size = (String) header.getFields().get(i).get("Format");
				String finalSize = finalzeSize(size);
				String desc = (String) header.getFields().get(i).get("Description");
				
				
				//creating filter for Analog field and finalType is for field with "/"
				if (!type.equalsIgnoreCase("analog") && !finalType.equals("")) {
					// added data in parameters class
					Parameters para = new Parameters(name, finalSize, finalType, desc);
					// added in to paramList list
					paramList.add(para);
				}
			}
		} catch (Exception e) {
			System.err.println("Error occure in read yamal Data " + e);

		}
		return paramList;
	}

	/**
	 * Maps a Format string to a bit width. For fixdt the second argument is used, e.g.
	 * "fixdt(1,16,4)" gives "16". Unlisted formats are returned unchanged.
	 */
	private String finalzeSize(String size) {
		if (size.contains("fixdt")) {
			String str1 = size.substring(size.indexOf("(") + 1, size.indexOf(")"));
			String[] st = str1.split(",");
			size = st[1];
		} else {// size created based on format
			if (size.equalsIgnoreCase("double") || size.equalsIgnoreCase("auto"))
				size = "32";
			else if (size.equalsIgnoreCase("Uint8") || size.equalsIgnoreCase("int8"))
				size = "8";
			else if (size.equalsIgnoreCase("Uint16") || size.equalsIgnoreCase("int16"))
				size = "16";
			else if (size.equalsIgnoreCase("Uint32") || size.equalsIgnoreCase("int32"))
				size = "32";
			else if (size.equalsIgnoreCase("boolean"))
				size = "1";
		}
		return size;
	}

	/**
	 * Scales real_v by 2^f, rounds, and saturates to a w-bit word. s is 1 for signed and 0 for
	 * unsigned. Example: 1.5 with s=1, w=8, f=4 gives 24. Out-of-range values clamp to 127 or -128
	 * for w=8. Any other s gives "0", and errors come back as text rather than exceptions.
	 */
	public String fi(double real_v, long s, long w, long f) {

		long abs_f = 0L;

		long scaled = 0L;
		long intval = 0L;

		try {
			if (s == 0 && real_v < 0) {// s==0 is unsigned and in unsigned negative value cannot be drive
				return "Error occure! Negative value cannot be driven for unsigned type";
			}

			if (f >= 0) {
				scaled = Math.round(real_v * (Math.pow(2, f)));
			} else if (f < 0) {// Round off value
				abs_f = -f;
				// A negative f divides instead, e.g. 12 with f=-2 gives 3.
				scaled = Math.round(real_v * (1 / Math.pow(2, abs_f)));
			}

			if (s == 1) {
				if (scaled < (Math.pow(2, (w - 1)) - 1) && scaled > (-1 * Math.pow(2, w - 1))) {
					intval = scaled;
				} else {
					if (real_v >= 0) {
						intval = (long) ((Math.pow(2, (w - 1))) - 1);
					}

					else if (real_v < 0) {
						intval = (long) (-1 * (Math.pow(2, (w - 1))));
					}

				}
			} else if (s == 0) {
				if (scaled < ((Math.pow(2, w)) - 1) && scaled >= 0) {
					intval = scaled;
				} else {
					intval = (long) ((Math.pow(2, w)) - 1);
				}
			}

		} catch (Exception ex) {
			return "ERROR : Exception occur " + ex.getMessage();
		}

		return String.valueOf(intval);
	}

	/**
	 * A Category such as "A/B" yields one record per part that is not analog, sharing name, width
	 * and description. It returns "" so the caller drops the combined entry.
	 */
	private String finalzeType(Map<String, String> map, ArrayList<Parameters> paramList) {
		String type = map.get("Category");
		if (type.contains("/")) {
			String[] arr = type.split("/");
			for (String str : arr) {
				type = str;
				// created another itteration for finalize data created
				String name = map.get("Name");
				String desc = map.get("Description");
				String size = map.get("Format");
				String finalSize = finalzeSize(size);
				Parameters para = new Parameters(name, finalSize, type, desc);
				// analog parts are dropped, as whole analog records are
				if (!type.equalsIgnoreCase("analog")) {
					paramList.add(para);
				}
			}
			type = "";
		}
		return type;
	}
}
