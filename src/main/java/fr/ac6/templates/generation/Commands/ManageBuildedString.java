package fr.ac6.templates.generation.Commands;

import fr.ac6.templates.ui.templatesLibrary.StaticFunctions;

import java.util.ArrayList;
import java.util.List;

public class ManageBuildedString {
	
	private  String[] listOfSpecialChars= {"+", "-", ":", "\\", "\\n", "\\r", "\\t", "(", ")"}; // TODO add " " special char 
	
	public static final char PLUS_SIGN='+';
    public static final char MINUS_SIGN='-';
    public static final char BLANK_SPACE=' ';
	public static final char AT_SIGN = '@';
	public static final String APPEND = "append";
	public static final String PREPEND = "prepend";
	public static final String RELATIVE_PREPEND = "relative prepend";
	public static final String ESCAPED_PLUS_SIGN = "\\" + "+";
	public static final String EMPTY_String = "";
	public static final String BACK_SLASH = "\\";
	public static final String COLON_SIGN = ":";
	public static final String FIRST_BRACE = "{";
	public static final String LAST_BRACE = "}";


    /**
     * do the treitement on parameter
     */
	public String doTreitmentOnParam(String managedKey, String paramValue, String originalParamBetweenAtSignes) {

		StringBuilder newName = null;
		StringBuilder buildedName = new StringBuilder(paramValue);
		String managedName = null;
		String newNameToReturn = null;
        
		 if ( originalParamBetweenAtSignes != null && originalParamBetweenAtSignes.contains(BACK_SLASH)) {
	     }
		
		
		// if the second parameter between the 2 '@' sign is not null
		 if (originalParamBetweenAtSignes != null) {
			 
			// if the second parameter between the 2 '@' sign contains a special char
			 if ( paramContainsSpecialCharacter(originalParamBetweenAtSignes)) {
				 
				 originalParamBetweenAtSignes = removeNotEscapedAtSigns(originalParamBetweenAtSignes);
				 
			     if (originalParamBetweenAtSignes.contains(FIRST_BRACE) || originalParamBetweenAtSignes.contains(LAST_BRACE)) {
					 originalParamBetweenAtSignes = removeBraces(originalParamBetweenAtSignes);
			     }
			     
			     // without a lengths part, the name is built as with a zero length
			     if (!originalParamBetweenAtSignes.contains(COLON_SIGN)) {
			    	 originalParamBetweenAtSignes = originalParamBetweenAtSignes + COLON_SIGN + "0";
			     }
			     if (originalParamBetweenAtSignes.contains(COLON_SIGN)) {
			    	// Only the first two parts are used; a second ':' drops everything after it,
			    	// and a trailing ':' with nothing after it gives an empty lengths part.
			    	String[] splittedParam = originalParamBetweenAtSignes.split(COLON_SIGN, -1);
			    	
				    String originalName = splittedParam[0];
				    String lengths = splittedParam[1];
				    

				    // trait on the original param name
				    if (paramContainsSpecialCharacter(originalName)) {
				    	
				        if (paramContainsNonEscapedSign(originalName,PLUS_SIGN) && !paramContainsNonEscapedSign(originalName,MINUS_SIGN)) {
				        	
				        	int plusSignIndex = getNotEscapedSignIndex(PLUS_SIGN, originalName);
				        
				        	List<String> splittedoriginalName = split(plusSignIndex, originalName);
				        	String param = splittedoriginalName.get(0);
				        	String textToAppend = splittedoriginalName.get(1);
				        	// With "+", the key inside the name is replaced by the value and the
				        	// text is appended: "name+_x" with value "v" gives "v_x".
				        	param=param.replace(managedKey, paramValue);
				        	
				        	buildedName = new StringBuilder(param);
				        	buildedName.append(textToAppend);
				        	
				        	managedName =buildedName.toString();
				        	 				        		
				        } else if (paramContainsNonEscapedSign(originalName,MINUS_SIGN) && !paramContainsNonEscapedSign(originalName,PLUS_SIGN)) {
				        		
				        	int minusSignIndex = getNotEscapedSignIndex(MINUS_SIGN, originalName);
				        		
				        	List<String> splittedoriginalName = split(minusSignIndex, originalName);
				        	String param = splittedoriginalName.get(0);
				        	String textToPrepend = splittedoriginalName.get(1);
				        	// With "-", the text goes before the substituted name: "name-x_" with
				        	// value "v" gives "x_v".
				        	param =param.replace(managedKey, paramValue);
				        		
				        	buildedName = new StringBuilder(textToPrepend);
				        	buildedName.append(param);
				        		
				        	managedName =buildedName.toString();
				        		
				        } else if (paramContainsNonEscapedSign(originalName,MINUS_SIGN) && paramContainsNonEscapedSign(originalName,PLUS_SIGN)) {
				        		
				            // Both indexes are raw first occurrences; escaping is not considered
				            // in this case.
				            int minusSignIndex = originalName.indexOf(MINUS_SIGN);
				            int plusSignIndex = originalName.indexOf(PLUS_SIGN);
				            // case --capitalize+toLower:10
				            	
				            if (minusSignIndex < plusSignIndex) {
				            	String textToPrepend = originalName.substring(minusSignIndex + 1, plusSignIndex);
				            	String textToAppend = originalName.substring(plusSignIndex + 1, originalName.length());
				            		            	    						            	
				            	buildedName = new StringBuilder(textToPrepend);
				            	buildedName.append(paramValue);
				            	buildedName.append(textToAppend);
				            	
				            	managedName =buildedName.toString();
				            } else {
				            		//case -->capitalize++toLower:10
				            		String textToAppend = originalName.substring(plusSignIndex + 1, minusSignIndex);
				                	String textToPrepend= originalName.substring(minusSignIndex + 1, originalName.length());
				                	
				                	buildedName = new StringBuilder(textToPrepend);
					            	buildedName.append(paramValue);
					            	buildedName.append(textToAppend);
					            	
					            	managedName =buildedName.toString();
				                		               				            		
				               }
				        } else {
				          managedName =originalName.replace(managedKey, paramValue);
				        }

				    } else {
				       managedName =buildedName.toString();
				    }
				    
				    // trait on the lengths
				    if (paramContainsNonEscapedSign(lengths,PLUS_SIGN) && !paramContainsNonEscapedSign(lengths,MINUS_SIGN)) {
				    	// TODO make that optional plus sign wil be like comam.
				    	     newName = BuildStringIfNoSpecialSignsInLengths(lengths, originalParamBetweenAtSignes, managedName, newName, APPEND);
				    	        		   			  
				    } else if (paramContainsNonEscapedSign(lengths,MINUS_SIGN) && !paramContainsNonEscapedSign(lengths,PLUS_SIGN)) {
				    	  // A leading '-' (":-10") pads on the left up to 10. "14-2" is the
				    	  // relative form: 2 spaces in front, then right-padded up to 14.
				    	  if (lengths.startsWith(Character.toString(MINUS_SIGN))) {
				    		     newName = BuildStringIfNoSpecialSignsInLengths(lengths, originalParamBetweenAtSignes, managedName, newName,PREPEND);
				    	  } else {
				    		     newName = BuildStringIfNoSpecialSignsInLengths(lengths, originalParamBetweenAtSignes, managedName, newName,RELATIVE_PREPEND);
				    	  }
				    } else if (paramContainsNonEscapedSign(lengths,PLUS_SIGN) && paramContainsNonEscapedSign(lengths,MINUS_SIGN)) {
				    	 // TODO a traiter
				    	 
				    } else {
					     newName = BuildStringIfNoSpecialSignsInLengths(lengths, originalParamBetweenAtSignes, managedName, newName,APPEND);
				    }
			     }
			 } else {
				 newNameToReturn = paramValue;
			 }
		 }
		 if (newName != null) { 
			 newNameToReturn = newName.toString();
		 }
		 return  newNameToReturn;
	}


    /**
     * create a String repeating one character
     * @param stringLength 
     *                    characters in the string to create
     * @param strCharacter
     *                    character to repeat
     * @return
     *         the new string
     */
	public String createString(int stringLength, char strCharacter) {
	    
		StringBuilder sbString = new StringBuilder(stringLength);
	
        for (int i = 0; i < stringLength; i++)
        {
            sbString.append(strCharacter);
        }
	
        return sbString.toString();    
    }
	
	
	
	/**
	 * pad the name with blank spaces according to the given lengths
	 * @param lengths
	 * @param originalParamBetweenAtSignes
	 * @param name
	 * @param newName
	 * @param appendOrPrepend
	 * @return
	 */
	private StringBuilder BuildStringIfNoSpecialSignsInLengths(String lengths, String originalParamBetweenAtSignes, String name, StringBuilder newName, String appendOrPrepend) {
	    int totalLength = 0;
	    // we retrieve the length of the new parameter
 		int nameLength = name.length();
 		if (appendOrPrepend.equals(RELATIVE_PREPEND)) {
 			// in this case lengths is like this : 14-2 ou 14-2+merde
 			String[] splittedLengths = lengths.split(Character.toString(MINUS_SIGN));
 			
 			String total = StaticFunctions.extractWord(splittedLengths[0]);
 			String prependLength = StaticFunctions.extractWord(splittedLengths[1]);
 			int intPrependLength = 0;
 			try {
 			    totalLength = Integer.parseInt(total);
 			    intPrependLength= Integer.parseInt(prependLength);
 			} catch (Exception e) {
 				System.out.println("wrong nuber format at :" + originalParamBetweenAtSignes);
 			}

 			newName = new StringBuilder(nameLength);
 			String stringToPrepend = createString(intPrependLength,BLANK_SPACE);
 			newName.append(stringToPrepend);
 			newName.append(name);
		     
 			if (newName.toString().length()< totalLength) {
 			    int newNameLength = newName.length();
 				int diff = totalLength - newNameLength;
 				String stringToAppend = createString(diff , BLANK_SPACE);
 				newName.append(stringToAppend);
 			}
		     
 	    } else {
 	    	// see if lengths contains a positive int value
 	    	try {
 	    	   // A missing or non-numeric length leaves totalLength at 0, so the name is returned
 	    	   // unpadded. Example: name "abc" with length 6 in APPEND mode gives "abc   ".
 	    	   String strtotalLength = StaticFunctions.extractWord(lengths);
 	    	   totalLength = Integer.parseInt(strtotalLength);
 	    	   
 	    	} catch ( NumberFormatException e ) {
 	    		System.out.println("wrong nuber format at :" + originalParamBetweenAtSignes);
 	    	}
     	
 	    	int appendLength = totalLength - nameLength;
 	    
 	    	// A name already at or over the length is returned as it is, never cut.
 	    	if (appendLength > 0) {
 	    		
 		    	String stringToAppend = createString(appendLength, BLANK_SPACE);
 		    	newName = new StringBuilder(nameLength);
 		    
 		    	if (appendOrPrepend.equals(APPEND)) {
 		    	    newName.append(name);
 		    	    newName.append(stringToAppend);
 		        } else if (appendOrPrepend.equals(PREPEND)) {
 		    	    newName.append(stringToAppend);
 		    	    newName.append(name);
 		        }
 	    	} else {
 	    		newName = new StringBuilder(name);
 	    	}
 	    }
 		
         return newName;
	
	}
	
	
	/**
	 * verify if the param contain one of the special characters of listOfSpecialChars
	 * @param param
	 * @return
	 */
	public boolean paramContainsSpecialCharacter(String param) {
		// final boolean result
		 boolean result= false;
		 boolean currentResult = false;
		 for (String character : listOfSpecialChars) {
			    if (param == null) {
			    	return false;
			    } else if (param.contains(character)) {
		    	    currentResult =true;
			    } else {
			    	currentResult =false;
			    }
			    result = result || currentResult;
	      }
		  return result;
	}
	
	/**
	 * search if param  contains the given non escaped sign 
	 * @param param
	 * @param sign
	 * @return
	 */
	public static boolean paramContainsNonEscapedSign(String param, Character sign) {
		
		if (param.contains(Character.toString(sign))) {

			int indexOfSign = param.indexOf(sign);

			if (param.startsWith(Character.toString(sign))) {
				return true;
			}

			char previousSign = param.charAt(indexOfSign - 1);

			if (!(Character.toString(previousSign).equals(BACK_SLASH))) {
				return true;
			}
			// the first sign is escaped: look at the following ones
			return paramContainsNonEscapedSign(param.substring(indexOfSign + 1), sign);
		}
		return false;
	}
	
	/**
	 * remove the @ sign if it is not escaped
	 * @param originalParamBetweenAtSignes 
	 *           the parameter between the 2 @
	 * @return the treated String          
	 */
	private String removeNotEscapedAtSigns(String originalParamBetweenAtSignes) {
	
		// Every '@' not preceded by a backslash is removed; escaped ones stay, together with their
		// backslash.
		if (originalParamBetweenAtSignes.contains(Character.toString(AT_SIGN))) {
			int i = originalParamBetweenAtSignes.indexOf(AT_SIGN);
			while (i >= 0) {
				if (i!= 0) {
					char previousChar = originalParamBetweenAtSignes.charAt(i - 1);
				
					if (!(Character.toString(previousChar).equals(BACK_SLASH))) {
						if (i == originalParamBetweenAtSignes.length()) {
							originalParamBetweenAtSignes = originalParamBetweenAtSignes.substring(0, i);
						} else {
               			   String firstpart = originalParamBetweenAtSignes.substring(0, i);
						   String secondPart = originalParamBetweenAtSignes.substring(i + 1, originalParamBetweenAtSignes.length());
						   originalParamBetweenAtSignes = firstpart + secondPart;
					    }
					}
				} else {
					// An '@' at position 0 is always removed.
					if ( i == 0) {
						originalParamBetweenAtSignes = originalParamBetweenAtSignes.substring(i + 1, originalParamBetweenAtSignes.length());
					}
				}

				// After a removal the string is one character shorter, so searching from i+1 skips
				// the character that moved into position i; two '@' in a row leave the second in
				// place.
				i = originalParamBetweenAtSignes.indexOf(AT_SIGN, i + 1);

			}
			return originalParamBetweenAtSignes;
		}

		return originalParamBetweenAtSignes;
	}
	
	/**
	 * remove "{" and "}" if exist
	 * @param originalParamBetweenAtSignes
	 * @return
	 */
	private String removeBraces( String originalParamBetweenAtSignes) {
		originalParamBetweenAtSignes = originalParamBetweenAtSignes.replace(FIRST_BRACE, EMPTY_String);
		originalParamBetweenAtSignes = originalParamBetweenAtSignes.replace(LAST_BRACE, EMPTY_String);
		return originalParamBetweenAtSignes;
	}
	
	/**
	 * get the index in the String of the first not escaped sign
	 * @param sign
	 * @param param
	 * @return
	 */

	private int getNotEscapedSignIndex(char sign, String param) {
		char previousChar;
		int index = param.indexOf(sign);

		while (index >= 0) {
			if (index == 0) {
				return index;
			}
			previousChar = param.charAt(index - 1);
		
			if (!(Character.toString(previousChar).equals(BACK_SLASH))) {
				return index;
			}
			index = param.indexOf(sign, index + 1);
		}
		return sign;
	}
	
	/**
	 * splt as param original at the given index ina list of 2 values  
	 * @param index
	 * @param param
	 * @return
	 */
	private List<String> split(int index, String param) {
		 List<String> listToReturn = new ArrayList<String>();
  	     String firstPart = param.substring(0,index);
  	     String SecondPart = param.substring(index + 1, param.length());
  	     listToReturn.add(firstPart);
  	     listToReturn.add(SecondPart);
		return listToReturn;
	}
}
