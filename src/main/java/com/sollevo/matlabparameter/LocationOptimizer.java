package com.sollevo.matlabparameter;

import com.sollevo.matlabparameter.model.Parameters;
import com.sollevo.matlabparameter.model.Registers;

import java.util.ArrayList;

/**
 * Groups parameters by type, then packs each group into 32-bit registers named Reg0, Reg1 and so
 * on.
 */
public class LocationOptimizer {

	public static final String VOLATILE = "volatile";
	public static final String VOLATILE2 = "volatile2";
	public static final String SHADOW = "shadow";
	public static final int REG_SIZE = 32;
	/**
	 * Static, so the numbering is shared by all instances. It is reset at the start of each
	 * optimizeLocation call.
	 */
	static int regCounter = 0;
	private ArrayList<Registers> registers = new ArrayList<>();
	public ArrayList<Registers> finalSortedReg = new ArrayList<Registers>();

	/*
	 * Main method which optimizes field positions in register. Accepts
	 * ArrayList<Parameters> as argument and returns ArrayList<Registers> after
	 * arranging field orders
	 */
	public ArrayList<Registers> optimizeLocation(ArrayList<Parameters> parameters) {
		int counter = 0;
		regCounter = 0;
		finalSortedReg = new ArrayList<Registers>();
		registers = new ArrayList<Registers>();
		// Parameters of the same type go into one group, and groups are created in order of the
		// first appearance of each type. The counter counts parameters, not groups, so group names
		// can skip numbers.
		for (Parameters param : parameters) {
			Registers newreg = null;
			for (Registers reg : registers) {
				if (reg.getRegType().equals(param.getType())) {
					newreg = reg;
				}
			}
			if (newreg != null) {
				newreg.getFields().add(param);
			} else {
				newreg = new Registers();
				newreg.setRegname("reg" + counter);
				newreg.setRegType(param.getType());
				ArrayList<Parameters> arrPar = new ArrayList<Parameters>();
				arrPar.add(param);
				newreg.setFields(arrPar);
				registers.add(newreg);
			}
			counter++;
		}
		// allocate the grouped fields into sorted registers
		return allocateFields(registers);
	}

	private void printRegister(ArrayList<Registers> registers) {
		allocateFields(registers);
	}

	/**
	 * The returned list is the accumulating field. Each group is emptied as its fields move into
	 * output registers.
	 */
	private ArrayList<Registers> allocateFields(ArrayList<Registers> registers) {
		for (Registers reg : registers) {
			addFields(reg);
		}
		return finalSortedReg;
	}

	private void addFields(Registers register) {
		/*
		 * try to put fields in register. allocate field in register using one
		 * type at a time
		 */
		Registers fRegister = new Registers();
		fRegister.setRegname("Reg" + regCounter);
		fRegister.setRegType(register.getRegType());
		ArrayList<Parameters> fParam = new ArrayList<Parameters>();
		int usedBits = 0; // bits of the register used so far
		ArrayList<Parameters> removeMe = new ArrayList<Parameters>();
		// First put every field that still fits into the 32 bits; a field wider than a register
		// gets one of its own.
		for (Parameters param : register.getFields()) {
			// The offset holds the field width in bits as a decimal string. Non-numeric text
			// throws NumberFormatException.
			int size = Integer.parseInt(param.getOffset());
			if (size + usedBits <= REG_SIZE || usedBits == 0) { 
				/*
				 * remove all elements which can be easily suited in 32 bits.
				 */
				usedBits = usedBits + size;
				removeMe.add(param);
			}
		}
		fParam.addAll(removeMe);
		register.getFields().removeAll(removeMe);

		if (usedBits != REG_SIZE) {
			int diff = REG_SIZE - usedBits;
			int fillSize = 0;
			Parameters p = null;
			boolean isFirst = true;
			for (Parameters param : register.getFields()) {
				int size = Integer.parseInt(param.getOffset());
				if (isFirst) { /*
								 * matchup smaller field for remaining bits
								 * compare size with first field
								 */
					if (size <= diff) {
						fillSize = size;
						p = param;
					}
				} else { // compare with small field
					if (fillSize < diff) {
						fillSize = size;
					}
				}
				isFirst = false;
			}
			if (p != null) {
				fParam.add(p);
				register.getFields().remove(p);
			}
		}
		fRegister.setFields(fParam);
		finalSortedReg.add(fRegister);
		regCounter++;
		// Each call emits one register. It recurses until every field of the group has been
		// placed.
		if (register.getFields().size() > 0) {
			addFields(register);
		}
	}

}
