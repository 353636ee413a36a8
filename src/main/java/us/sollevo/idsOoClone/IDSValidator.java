/*
 * Validates attribute text from IDS register descriptions and turns embedded code text into dom4j
 * XML nodes. Every validator returns an empty string when the value passes, and otherwise returns
 * a message fetched by number from IDSBatch.msgStore. The numeric checks first normalise the value
 * through SollevoUtils.convertToIDSNumericType and then parse the result with Long.decode. Static
 * helpers pull code text out of braces or [uvm] tags, and convertFieldCodeStringToXML maps
 * ';'-separated pieces to enum lists, constraints or attributes. validateName and validateParam
 * share one static matcher field, and each assigns it before reading it.
 */
package us.sollevo.idsOoClone;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

import us.sollevo.commons.SollevoUtils;
import us.sollevo.idsbatch.IDSBatch;

public class IDSValidator {
	/**
	 * The first character may be '$', '?' or an ASCII letter, because all three sit inside one
	 * character class. The rest may be letters, digits, space, underscore or '%'. So "$REG_1"
	 * passes and "1REG" fails.
	 */
	private static Pattern namePattern = Pattern.compile("^[\\$?a-zA-Z][a-zA-Z0-9 _%]*$");
	Pattern repeatPattern = Pattern.compile("[+:()*/&A-Za-z0-9_ .,-]+");
	Pattern resetPattern = Pattern.compile("[+:()*/&A-Za-z0-9_ .,-]+");
	
	
	/**
	 * Uses the same first-character rule as namePattern but drops '%' from the rest. It also
	 * allows one trailing index or range, so "data[7:0]" and "addr[3]" pass.
	 */
	private static Pattern paramPattern = Pattern.compile("^[\\$?a-zA-Z][a-zA-Z0-9 _]*(\\[\\d+(:\\d+)?\\])?$");
	public static String errMsg = null;
	private static Matcher matcher;

	/**
	 * A null or blank value gives 2000. Because the pattern is anchored with ^ and $, find()
	 * succeeds only when the whole string matches, and a failure gives 2001.
	 */
	public String validateName(String value) {
		if (value == null || value.trim().equalsIgnoreCase("")) {
			return IDSBatch.msgStore.getError(2000L);
		} else {
			matcher = namePattern.matcher(value);
			if (!matcher.find()) {
				return IDSBatch.msgStore.getError(2001L, Arrays.asList(value));
			}
		}
		return "";
	}
	
	/**
	 * Behaves like validateName with paramPattern, so bracketed widths are accepted and '%' is
	 * not.
	 */
	public String validateParam(String value) {
		if (value == null || value.trim().equalsIgnoreCase("")) {
			return IDSBatch.msgStore.getError(2000L);
		} else {
			matcher = paramPattern.matcher(value);
			if (!matcher.find()) {
				return IDSBatch.msgStore.getError(2001L, Arrays.asList(value));
			}
		}
		return "";
	}	

	/**
	 * The value must be non-null, because trim() is called on it first. A blank value counts as no
	 * offset and passes.
	 */
	public String validateOffSet(String value) {
		if (value.trim().equalsIgnoreCase("")) {
			return "";
		}
		String origVal = value;
		value = convertToIDSNumericType(value);
		// A value that converts to blank but contains '$' is taken as a parameter reference and
		// accepted without a numeric check.
		if ((value.trim().equals("")) && (origVal.contains("$"))) {
			return "";
		}
		try {
			// Long.decode accepts decimal, 0x or # hex, and leading-zero octal. A negative result
			// gives 2004 and text it cannot parse gives 2005.
			if (Long.decode(value) >= 0) {
				return "";
			} else {
				return IDSBatch.msgStore.getError(2004L, Arrays.asList(origVal));
			}
		} catch (NumberFormatException ex) {
			return IDSBatch.msgStore.getError(2005L, Arrays.asList(origVal));
		}
	}
	
	public String validateSizeProperty(String value) {
		// \w includes digits, so any trimmed value starting with an optional '$' and then a
		// letter, digit or underscore passes at once, "16" included. Only values such as "-5"
		// reach the numeric check below, which gives 2035 for negative and 2036 for unparseable.
		if(value.trim().equalsIgnoreCase("") || value.trim().matches("\\$?\\w+.*")){
			return "";
		}
		String origVal = value;
		value = convertToIDSNumericType(value);
		try {
			if (Long.decode(value) >= 0) {
				return "";
			} else {
				return IDSBatch.msgStore.getError(2035L, Arrays.asList(origVal));
			}
		} catch (NumberFormatException ex) {
			return IDSBatch.msgStore.getError(2036L, Arrays.asList(origVal));
		}
	}

	/**
	 * Follows the same steps as validateOffSet, with 2006 for a negative count and 2007 for an
	 * unparseable one.
	 */
	public String validateRepeat(String value) {
		if (value.trim().equalsIgnoreCase("")) {
			return "";
		}
		String origVal = value;
		value = convertToIDSNumericType(value);
		if ((value.trim().equals("")) && (origVal.contains("$"))) {
			return "";
		}
		try {
			if (Long.decode(value) >= 0) {
				return "";
			} else {
				return IDSBatch.msgStore.getError(2006L, Arrays.asList(origVal));
			}
		} catch (NumberFormatException ex) {
			return IDSBatch.msgStore.getError(2007L, Arrays.asList(origVal));
		}
	}

	/**
	 * Follows the same steps as validateOffSet, with codes 2024 and 2025.
	 */
	public String validateDefault(String value) {
		if (value.trim().equalsIgnoreCase(""))
			return "";

		String origVal = value;
		value = convertToIDSNumericType(value);

		if ((value.trim().equals("")) && (origVal.contains("$")))
			return "";

		try {
			if (Long.decode(value) >= 0) {
				return "";
			} else {
				return IDSBatch.msgStore.getError(2024L, Arrays.asList(origVal));
			}
		} catch (NumberFormatException ex) {
			return IDSBatch.msgStore.getError(2025L, Arrays.asList(origVal));
		}
	}

	/**
	 * Unlike the methods above, there is no '$' exception here. A value that converts to blank
	 * reaches Long.decode, which throws on an empty string and gives 2030.
	 */
	public String validateEnumNumber(String value) {
		String origVal = value;
		if (value.trim().equalsIgnoreCase("")) {
			return "";
		}

		value = convertToIDSNumericType(value);

		try {
			if (Long.decode(value) >= 0) {
				return "";
			} else {
				return IDSBatch.msgStore.getError(2029L, Arrays.asList(origVal));
			}
		} catch (NumberFormatException ex) {
			return IDSBatch.msgStore.getError(2030L, Arrays.asList(origVal));
		}
	}

	/**
	 * All three arguments must be non-null. Long.valueOf reads decimal only, and a
	 * NumberFormatException from it is not caught here. Both bounds are inclusive: value 5 with
	 * min 0 and max 3 gives 2031. That message carries the converted min and max, not the text the
	 * caller passed in.
	 */
	public String validateDefaultIsWithinRange(String value, String minVal, String maxVal) {
		String origVal = value;
		value = convertToIDSNumericType(value);
		minVal = convertToIDSNumericType(minVal);
		maxVal = convertToIDSNumericType(maxVal);

		if ((Long.valueOf(value) >= Long.valueOf(minVal)) && (Long.valueOf(value) <= Long.valueOf(maxVal))) {
			return "";
		} else {
			return IDSBatch.msgStore.getError(2031L, Arrays.asList(origVal,minVal,maxVal));
		}
	}

	/**
	 * Accepts a single integer such as "7", or exactly two integers split by ':' or '-', such as
	 * "7:0" or "15-8". "-3" passes as a plain integer, "7:0:1" splits into three parts and gives
	 * 2015, and the two bounds are not compared with each other.
	 */
	public String validateRegBits(String value) {
		if (value.trim().equalsIgnoreCase("")) {
			return "";
		}
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException e) {
			String[] elem = value.split(":|-");
			if (elem.length != 2) {
				return IDSBatch.msgStore.getError(2015L, Arrays.asList(value));
			}
			try {
				Integer.parseInt(elem[0].trim());
				Integer.parseInt(elem[1].trim());
			} catch (NumberFormatException e2) {
				return IDSBatch.msgStore.getError(2015L, Arrays.asList(value));
			}
		}
		return "";
	}

	public String validateClockEdge(String value) {
		if (value.trim().equalsIgnoreCase("")) {
			return "";
		}
		// The comparison is case-sensitive and uses the untrimmed value, so " posedge" or
		// "PosEdge" gives 2037 even though blank detection trims.
		if (!value.equals("posedge") && !value.equals("negedge")) {
			return IDSBatch.msgStore.getError(2037L, Arrays.asList(value));
		}
		return "";
	}

	public String validateResetType(String value) {
		if (value.trim().equalsIgnoreCase("")) {
			return "";
		}
		// Only the exact strings "sync" and "async" pass.
		if (!value.equals("sync") && !value.equals("async")) {
			return IDSBatch.msgStore.getError(2038L, Arrays.asList(value));
		}
		return "";
	}

	public String validateResetLevel(String value) {
		if (value.trim().equalsIgnoreCase("")) {
			return "";
		}
		// Only "high" and "low" pass, and a failure returns the same message number, 2038, as
		// validateResetType.
		if (!value.equals("high") && !value.equals("low")) {
			return IDSBatch.msgStore.getError(2038L, Arrays.asList(value));
		}
		return "";
	}
	


	public String validateRequiredField(String value, String field) {
		if (value.trim().equalsIgnoreCase("")) {
			// The first literal "%s" in message 2008 is replaced by the field name. replaceFirst
			// reads that name as a replacement string, so '$' and '\' in it are treated specially.
			return IDSBatch.msgStore.getError(2008L).replaceFirst("%s", field);
		}
		return "";
	}

	public static String convertToIDSNumericType(String number) {
		return SollevoUtils.convertToIDSNumericType(number);
	}
	
	//converts a user entered value given in the unit from propMap ("UNIT", in bits) into bytes
	public static long restoreFromUserSepecifiedUnit(String num, Map propMap){
		// num must be plain decimal, because parseLong throws on anything else.
		long num_long = Long.parseLong(num);
		if (propMap==null) return num_long; //will by default use byte as unit
		
		// A missing "UNIT" key makes parseInt throw NumberFormatException. The division is
		// integer, so "3" with UNIT 32 gives 3*4=12, and any UNIT below 8 multiplies by 0.
		int unitTypeNum= Integer.parseInt((String) propMap.get("UNIT"));
		long internalNum_inBytes = num_long * (unitTypeNum/8);
		return internalNum_inBytes; //result is in unit=byte
	}
	
	//extract code text in brackets {} from text like "<abc> {abc;} [abc] <abc> {efg;}" ==> "abc; ; efg;"
	public static String extractIDSCodeStringFromText(String rawText){
		String mergedCodeText="";
		//return merged code text
		if(rawText==null) return mergedCodeText;
		
		char ch;
		boolean storeEnable=false;
		CharacterIterator it = new StringCharacterIterator(rawText);
		for (ch = it.setIndex(0);  ch != CharacterIterator.DONE;	ch = it.next()) {
			// Each '{' turns capture on, and once text has been collected it inserts " ; " first.
			// "{}{a}" therefore gives "a", because the empty first block adds nothing.
			if (ch=='{'){
				storeEnable=true;
				if (!mergedCodeText.equals("")) mergedCodeText+=" ; ";
			} else if (ch=='}'){
				// Braces do not nest: the first '}' ends capture, and an unclosed '{' captures to
				// the end of the text.
				storeEnable=false;
			} else if (storeEnable){
				mergedCodeText+=ch;
			}
		}
		return mergedCodeText;
	}
	
	//extract text between [uvm] and [/uvm]; brackets are padded with spaces first so the tags become separate words
	public static String extractUvmStringFromText(String rawText){
		String mergedCodeText="";
		//return merged code text
		if(rawText==null) return mergedCodeText;
		
		// Padding splits "x[uvm]y" into "x", "[uvm]" and "y", so the tags can match as whole words
		// without case sensitivity.
		rawText = rawText.replaceAll("\\]", "\\] ");
		rawText = rawText.replaceAll("\\[", " \\[");
		
		// Splitting on single whitespace characters leaves empty words between adjacent spaces.
		// Inside a tag pair each of these adds another space, and only the ends are trimmed.
		String [] words = rawText.split("\\s");
		boolean storeEnable=false;
		for(int index=0; index < words.length; ++index){
			String activeWord = words[index];
			if(activeWord.equalsIgnoreCase("[uvm]")){
				storeEnable=true;
			} else if(activeWord.equalsIgnoreCase("[/uvm]")){
				storeEnable=false;
			} else if (storeEnable){
				mergedCodeText += activeWord + " ";
			}
		}
		if (mergedCodeText != null){
			mergedCodeText = mergedCodeText.trim();		
		}
		
		return mergedCodeText;
	}
	
	// parse a ';' separated code string into xml nodes and return a list of the nodes:
	// "value:name[:doc] ..." pieces become an enum list, "min-max" pieces a constraint,
	// "name = value" pieces an attribute
	public static List<Node> convertFieldCodeStringToXML(String xmlCodeStr){
		List<Node> allNodeList = new ArrayList<Node>();
		// enumElem and constrElem persist across all pieces, so every enum piece adds value
		// children to one shared list element and every range adds to one constraint. Each piece
		// then adds that shared element to the result again, so two enum pieces put the same
		// element in the list twice.
		Element usableElement = null; //element added to the list for enum/constraint pieces
		Element enumElem = null; //used as Enumeration list
		Element constrElem = null; //used as Constraint list
		if(xmlCodeStr==null || xmlCodeStr.trim().equalsIgnoreCase("")) return allNodeList;

		String[] allPieces = xmlCodeStr.split("\\;");
		for (int index = 0; index < allPieces.length; index ++)
		{
			String xmlCodeString = allPieces[index];
			boolean isEnum = false;
			boolean isConstr = false;
			boolean isProp = false;
					
			// remove all the \n \r \n\r
			xmlCodeString= xmlCodeString.replaceAll("\r\n|\r|\n", " ");
			
			// A piece can match more than one shape. The checks below give enum first, then
			// constraint, then property: "0:OFF, 1:ON" is an enum, "0-15" a constraint and "access
			// = RW" a property. Pieces matching none are dropped.
			String CONSTR_PATTERN_LINE =  "[\\s]*[_'\"\\w\\d]+[\\s]*[-|\u2013][\\s]*[_'\"\\w\\d]+[\\s]*";
			String ENUM_PATTERN_LINE =  "([\\s]*[_'\"\\w\\d]+[\\s]*:[\\s]*[\\w\\d_]+[\\s]*[,|\\s]?[\\s]*)+";
			String PROP_PATTERN_LINE =  "[\\s]*.+[\\s]*=[\\s]*.+[\\s]*";
			if (Pattern.matches(CONSTR_PATTERN_LINE, xmlCodeString))
			{
				isConstr = true;
			}
			
			if(Pattern.matches(ENUM_PATTERN_LINE, xmlCodeString))
			{
				isEnum = true;
			}
			
			if(Pattern.matches(PROP_PATTERN_LINE, xmlCodeString))
			{
				isProp = true;
			}
			
			String CONSTR_PATTERN =  "[\\s]*[_'\"\\w\\d]+[\\s]*[-|\u2013][\\s]*[_'\"\\w\\d]+[\\s]*";
			// Tests one whitespace-free chunk as value:name with an optional ':'-led doc, for
			// example "1:ON:first".
			String ENUM_PATTERN =  "[\\s]*[_'\"\\w\\d]+[\\s]*:[\\s]*[\\w\\d_]+[\\s]*[:]*[^\\s]*";
			String PROP_PATTERN =  "[\\s]*.+[\\s]*=[\\s]*.+[\\s]*";
			
			if(isEnum)
			{
				// Normalises "0 : OFF, 1:ON" to "0:OFF 1:ON", so each pair is one token. A doc
				// part cannot contain spaces, because the pieces are split on whitespace.
				xmlCodeString = xmlCodeString.replaceAll(",", " ");
				xmlCodeString = xmlCodeString.replaceAll("[\\s]+", " ");
				xmlCodeString = xmlCodeString.replaceAll("[\\s]*:[\\s]*", ":");
				String[] pieces = xmlCodeString.split("[\\s]+");
				
				for (int lcount = 0; lcount < pieces.length; lcount ++)
				{
					String chunk = pieces[lcount];
					if(!chunk.trim().equalsIgnoreCase(""))
					{
						if(Pattern.matches(ENUM_PATTERN, chunk))
						{
							if (enumElem == null)
							{
								enumElem = DocumentHelper.createElement("list");
								enumElem.addAttribute("type", "enum");
							}
							
							String matchedPair = chunk;
							//chunk is supposed to be 'value:name' pair. e.g. 1:VAL1
							//but also supposed to be "value:name:doc". eg. 1:MYNUM1:doc for 1
							matchedPair = matchedPair.trim();
							// A doc written with further colons keeps only the text up to its next
							// colon, since only vals[2] is read.
							String[] vals = matchedPair.split(":");
							String enumName = "";
							String enumVal = "";
							String enumDoc = ""; //optional doc part of "value:name:doc"
							try
							{
								enumName = vals[1];
								enumName = enumName.trim();
								enumVal = vals[0];
								enumVal = enumVal.trim();
								if(vals.length > 2){
									enumDoc = vals[2];
								    enumDoc = enumDoc.trim();
								}
								
								//enum number value may user entered mix of C-style format, need convert to IDS format when loading an IDD
								String errMsg = (new IDSValidator()).validateEnumNumber(enumVal);
				            	if (errMsg.equalsIgnoreCase(""))	enumVal = convertToIDSNumericType(enumVal);
							}
							catch (ArrayIndexOutOfBoundsException e)
							{
								
							}
							
							Element singleValElem = DocumentHelper.createElement("value");
							singleValElem.addAttribute("name", enumName);
							singleValElem.setText(enumVal);
							if(enumDoc != null && !enumDoc.equals("")){
								singleValElem.addAttribute("doc", enumDoc);
							}
							enumElem.add(singleValElem);
							
							
						}
					}
				}
				if(enumElem != null)
				{
					usableElement = enumElem;
				}
				allNodeList.add(usableElement);
				continue;
				
			}
			
			
			if(isConstr)
			{
				if(Pattern.matches(CONSTR_PATTERN, xmlCodeString))
				{

					// the separator may be a hyphen, a bar or an en dash, as CONSTR_PATTERN accepts
					String[] vals = xmlCodeString.split("[-|\u2013]");
					String minValue = "";
					String maxValue = "";
					// If either endpoint fails validateEnumNumber, min and max stay empty, but a
					// value element is still added with empty min and max.
					try
					{
						String v1 = vals[0];
						String v2 = vals[1];

						boolean noError=true;
						//v1 and v2 may mix of C-format and verilog format, need convert to verilog format before saving to IDsdoc
						String errMsg = (new IDSValidator()).validateEnumNumber(v1);
		            	if (errMsg.equalsIgnoreCase(""))	v1 = convertToIDSNumericType(v1);
		            	else noError=false;
		            	
		            	errMsg = (new IDSValidator()).validateEnumNumber(v2);
			        	if (errMsg.equalsIgnoreCase(""))	v2 = convertToIDSNumericType(v2);
			        	else noError=false;
		            	
		            	
		            	if (noError){
							long v1_long=0,v2_long=0;
							try{
							   v1_long = Long.valueOf(v1);
							   v2_long = Long.valueOf(v2);
							   // Endpoints are stored in ascending order, so "15-0" gives min 0
							   // and max 15. Long.valueOf reads decimal only, and a
							   // NumberFormatException leaves both bounds empty.
							   if(v1_long < v2_long)
							    {
								   minValue = v1;
								   maxValue = v2;
							    }
							    else
							    {
							    	minValue = v2;
								    maxValue = v1;
							    }
							
							}catch (NumberFormatException e){
							    e.printStackTrace();
			            	}
		            	}                                    
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						
					}
					
					if(minValue != null)
					{
						minValue = minValue.trim();
					}
 
					if(maxValue != null)
					{
						maxValue = maxValue.trim();
					}
					if (constrElem == null)
					{
						constrElem = DocumentHelper.createElement("constraint");
					}
					Element newElemVal = DocumentHelper.createElement("value");
					Element minV = DocumentHelper.createElement("min");
					minV.setText(minValue);
					newElemVal.add(minV);
					
					Element maxV = DocumentHelper.createElement("max");
					maxV.setText(maxValue);
					newElemVal.add(maxV);
					constrElem.add(newElemVal);
					usableElement = constrElem;
					
				}
				
				if(constrElem != null)
				{
					usableElement = constrElem;
				}
				allNodeList.add(usableElement);
				continue;

			}
			
			if(isProp)
			{
				// The split uses a limit of 2, so only the first '=' separates name and value: "a
				// = b = c" gives the name "a" and the value "b = c".
				String[] vals = xmlCodeString.split("=", 2);
				
				try
				{
					String propName = vals[0];
					String propVal = vals[1];
					propName = propName.trim();
					// names starting with '$' keep their case, all others are lower-cased
					if (!propName.startsWith("$"))
					{
						propName = propName.toLowerCase();
					}
					propVal = propVal.trim();
					// The attribute has no namespace and no parent, so the caller can attach it to
					// an element.
					Attribute attribute = DocumentHelper.createAttribute(null, propName, propVal); 
					allNodeList.add(attribute);
					continue;
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					String msg = IDSBatch.msgStore.getWarn(2039L, Arrays.asList(xmlCodeString));
					System.out.println(msg);
				}
				
			}
		}

		// The list keeps the order of the pieces, and an empty or null input returns an empty
		// list.
		return allNodeList;		
	}

	

}
