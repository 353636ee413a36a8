/*
 * Builds ten sample parameters and passes them to LocationOptimizer.optimizeLocation, discarding
 * the result.
 */
package com.sollevo.matlabparameter;

import com.sollevo.matlabparameter.model.Parameters;

import java.util.ArrayList;

public class Test {
	public static void main(String[] arg) {
		runProgram();
	}

	private static void runProgram() {
		ArrayList<Parameters> parameters = new ArrayList<Parameters>();
		String[] fType = { "volatile", "volatile2", "shadow" };
		for (int i = 5; i < 15; i++) {
			Parameters param = new Parameters();
			param.setField("f" + i);
			// The type cycles through the array by i % 3: i=5 gives "shadow", i=6 gives "volatile"
			// and i=7 gives "volatile2". The offsets run from 5 to 14.
			param.setType(fType[(i % 3)]);
			param.setOffset("" + i);
			param.setDesc("paramaaa " + i);
			parameters.add(param);
		}
		LocationOptimizer opt = new LocationOptimizer();
		opt.optimizeLocation(parameters);
	}
}
