package com.sollevo.matlabparameter.yamlparser;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The parameter YAML document: a list of fields, each a map with the keys Category, Name, Format
 * and Description.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YamlHeader {

	/**
	 * Null when the document has no fields key. Each map's values keep whatever type the YAML gave
	 * them.
	 */
	private List<Map<String, Object>> fields;

	public List<Map<String, Object>> getFields() {
		return fields;
	}

	public void setFields(List<Map<String, Object>> fields) {
		this.fields = fields;
	}
}
