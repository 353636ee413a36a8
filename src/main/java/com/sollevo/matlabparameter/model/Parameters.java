package com.sollevo.matlabparameter.model;

/**
 * One parameter record: its field name, its width in bits (kept as decimal text in offset), its
 * type and its description.
 */
public class Parameters {

	private String field;
	/**
	 * Holds a bit width as decimal text, e.g. "8". Nothing here checks that it is a number.
	 */
	private String offset;
	private String type;
	private String desc;

	/**
	 * Lets a record be filled through the setters one field at a time.
	 */
	public Parameters() {
	}

	public Parameters(String field, String offset, String type, String desc) {
		this.field = field;
		this.offset = offset;
		this.type = type;
		this.desc = desc;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
