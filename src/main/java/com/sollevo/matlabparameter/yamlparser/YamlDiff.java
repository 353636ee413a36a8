package com.sollevo.matlabparameter.yamlparser;

import com.sollevo.matlabparameter.model.Parameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YamlDiff {

	public static void main(String[] args) throws FileNotFoundException {

		//hard coading previous and current file 
		Map<Parameters, Parameters> map = YamlDiff.getYamlDiff(new File("E:\\yaml\\Final_Sample_Data.yml"),
				new File("E:\\yaml\\Final_Sample_Data - Copy.yml"));

		
		Iterator<Parameters> keysIterator = map.keySet().iterator();
	}

	/**
	 * Cleared when getYamlDiff starts. Keys are previous-side records.
	 */
	static Map<Parameters, Parameters> diffMap = new HashMap<Parameters, Parameters>();

	public static Map getYamlDiff(File preFile, File currFile) {

		diffMap.clear();
		// read form file
		YamlParser parser = new YamlParser();
		ArrayList<Parameters> preList = parser.readYamlData(preFile);// save previous data
		ArrayList<Parameters> currList = parser.readYamlData(currFile);// save current data

		// For each current record, previous records are searched by field name. The first
		// differing attribute, checked as offset, then type, then description, records the pair
		// and stops the search.
		for (int j = 0; j < currList.size(); j++) {
			// Starts non-zero, so it stays non-zero only if no name matched. After the decrement
			// it equals j.
			int isFound = j + 1; // Index variable indicating record in 'prevList' matching with 'currList'
									// Final field matched or not variable
			for (int i = 0; i < preList.size(); i++) {

				String preField = preList.get(i).getField();
				String currField = currList.get(j).getField();
				if (preField.equals(currField)) {

					isFound = 0;
					String currSize = currList.get(j).getOffset();
					String preSize = preList.get(i).getOffset();
					if (!currSize.equals(preSize)) {
						diffField(preList.get(i), currList.get(j));
						break;
					}
					String currType = currList.get(j).getType();
					String preType = preList.get(i).getType();
					if (!currType.equals(preType)) {
						diffField(preList.get(i), currList.get(j));
						break;
					}
					String currDesc = currList.get(j).getDesc();
					String preDesc = preList.get(i).getDesc();
					if (!currDesc.equals(preDesc)) {
						diffField(preList.get(i), currList.get(j));
						break;
					}
				}
			}
			// With no name match, the current record j is paired with a copy of itself whose type
			// is empty.
			if (isFound != 0) {
				isFound -= 1;
				Parameters p1 = currList.get(isFound);
				String name = currList.get(isFound).getField();
				String type = "";
				String size = currList.get(isFound).getOffset();
				String desc = currList.get(isFound).getDesc();
				Parameters p2 = new Parameters(name, size, type, desc);
				diffField(p1, p2);
			}
		}
		return diffMap;
	}

	public static void diffField(Parameters prePara, Parameters currPara) {
		diffMap.put(prePara, currPara);

	}
}
