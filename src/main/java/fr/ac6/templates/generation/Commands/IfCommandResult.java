/*
 * Decides whether a template condition line such as "$if a==1 && b!=x" holds, and returns a
 * boolean. doIfCommand cuts the line at one "&&" or "||" and hands each part to checkIfConditions.
 * That method removes the keyword prefix and quotes, detects a spaced " ! " negation, picks one
 * comparison sign and looks up the parameter's current value. The lookup uses the caller's map
 * through findNestedParameterValue when one is passed, and otherwise the allData map given to the
 * constructor through findParamValue. Values that parse as int are compared numerically and others
 * as strings; a line with no sign is tested for truth.
 */
package fr.ac6.templates.generation.Commands;

import fr.ac6.templates.ui.templatesLibrary.StaticFunctions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * generate the results of a if command
 *
 *
 */
public class IfCommandResult {
	
	/**
	 * Both are found with contains and indexOf only, never with a regex split, so the '|'
	 * characters are matched literally.
	 */
	private static final String LOGICAL_OR_OPERATOR = "||";
	private static final String LOGICAL_AND_OPERATOR = "&&";
	/**
	 * The spaces are part of the marker: "$if ! flag" is negated, while "$if !flag" is not and
	 * keeps the '!' in the text.
	 */
	private static final String OPPOSITE_BOOLEAN_VALUE = " ! ";

	/**
	 * These are passed to String.split, which reads them as regular expressions; none of them
	 * holds a regex metacharacter, so each one matches itself.
	 */
	private static final String NOT_EQUAL_SIGN = "!=";
	private static final String EQUAL_SIGN = "=";
	private static final String TWO_EQUAL_SIGN = "==";
	private static final String GREATER_THAN_OR_EQUAL = ">=";
	private static final String LESS_THAN_OR_EQUAL = "<=";
	private static final String GREATER_THAN = ">";
	private static final String LESS_THAN = "<";
	
    // list of all parameters data
    private LinkedHashMap<String,Object> allData;
    
    /**
     * The map is stored as given, not copied, so findParamValue sees later changes made through
     * the caller's reference.
     */
    public IfCommandResult(LinkedHashMap<String,Object> allData) {
    	this.allData = allData;
    }
	
   /**
    * do the treitment for if command
    * 
    * @param map
    * @param line
    * @return
    */
   public boolean doIfCommand(Map<String,String> map, String line) {
	   
	   // '&&' is tested before '||', so a line holding both is cut at its first '&&'. The '||'
	   // then stays inside one half, which checkIfConditions evaluates as a single condition.
	   if (line.contains(LOGICAL_AND_OPERATOR)) {
           // Splits at the first "&&" pair; the second half starts two characters after it.
           // For "$if a==1 && b==2" the halves are "$if a==1 " and " b==2".
           int indexOfOperator = line.indexOf(LOGICAL_AND_OPERATOR);
           String firstExpression = line.substring(0, indexOfOperator);
           String secondExpression = line.substring(indexOfOperator + LOGICAL_AND_OPERATOR.length(), line.length());
           boolean firstResult = checkIfConditions(map, firstExpression);

           // Short-circuits: when the first half is false, the second half is never looked up or
           // evaluated.
           if (firstResult == false) {
               return false;
           } else if (firstResult) {
               boolean secondResult = checkIfConditions(map, secondExpression);
               return secondResult;
           }
       } else if (line.contains(LOGICAL_OR_OPERATOR)) {
           // Same cut rule as for "&&", using the first "||".
           int indexOfOperator = line.indexOf(LOGICAL_OR_OPERATOR);
           String firstExpression = line.substring(0, indexOfOperator);
           String secondExpression = line.substring(indexOfOperator + LOGICAL_OR_OPERATOR.length(), line.length());
           boolean firstResult = checkIfConditions(map, firstExpression);

           // Mirror of the '&&' case: a true first half returns at once, and only a false one
           // leads to evaluating the second half.
           if (firstResult) {
               return true;
           } else if (firstResult == false) {
               boolean secondResult = checkIfConditions(map, secondExpression);
               return secondResult;
           }

       } else if (!line.contains(LOGICAL_OR_OPERATOR) && !line.contains(LOGICAL_AND_OPERATOR)) {
           // A line with no logical operator is evaluated whole; its "$if" prefix is removed
           // inside checkIfConditions.
           return checkIfConditions(map, line);
       }

       return false;
   }
  
   
    /**
     * check type of a condition
     *
     * @param line : line corresponding to if command
     * @return boolean indicating if the if expression is true
     */

   public boolean checkIfConditions(Map<String,String> map, String line) {
       String name = null;
       String value = null;
       boolean opposite = false;
       
       // Negation covers the whole text passed in, so in doIfCommand each half carries its own " !
       // ". Replacing the marker with one space keeps the words around it apart: "$if ! flag"
       // becomes "$if flag".
       if (line.contains(OPPOSITE_BOOLEAN_VALUE)) {
         opposite = true;
         line = line.replace(OPPOSITE_BOOLEAN_VALUE, " ");
       }
       // The keywords are removed anywhere in the text, not only at its start.
       line = line.replace("$if", "");
       line = line.replace("$elif", ""); 
       line = line.replace("$elseif", "");
       line = line.replace("$else if", "");
       // Quotes are stripped so that a="abc" and a=abc compare the same; no quote reaches the
       // lookup or the comparison.
       line = line.replace("\"", ""); 
       
       // if only = sign in line
       if ((line.contains(EQUAL_SIGN) || line.contains(TWO_EQUAL_SIGN))
               && !line.contains(NOT_EQUAL_SIGN) && !line.contains(LESS_THAN_OR_EQUAL) && !line.contains(GREATER_THAN_OR_EQUAL)) {


           // Reached only when the line has '=' but no '!=', '<=' or '>='. A single '=' splits on
           // '=', and any '==' splits on '=='. So "a==1" gives ["a", "1"] rather than the empty
           // middle part that a split on '=' would leave.
           String[] splittedLine = null;
           if(line.contains(EQUAL_SIGN) && !line.contains(TWO_EQUAL_SIGN)){
               splittedLine = line.split(EQUAL_SIGN);
           }  
           else if(line.contains(TWO_EQUAL_SIGN)){
               splittedLine = line.split(TWO_EQUAL_SIGN);
           }  

           // With nothing after the sign, as in "a=", split returns one element because trailing
           // empty strings are dropped, so reading index 1 throws ArrayIndexOutOfBoundsException.
           String paramName = splittedLine[0];
           String valueToCompare = splittedLine[1];
              // we remove blanc spaces
              paramName = paramName.trim();
              valueToCompare = valueToCompare.trim();
           
              // we search the parameter value
              Object paramValue = null;
              // With a caller map, the name is taken again as the first word of the whole line,
              // not from paramName; without one, the trimmed left side is looked up in allData.
              if (map != null ) {
                  paramValue = findNestedParameterValue(line, map);
              } else {
                   paramValue = findParamValue(paramName);
              }
              // A missing value, or one that is not a String (for instance a List held in
              // allData), skips the comparison and reaches the final false, even when negated.
              if (paramValue != null && paramValue instanceof String) {
            	  try {
            		  // Both sides must parse as int for a numeric test: "07" and "7" are then
            		  // equal, while "7.0" throws and sends both sides to the string comparison
            		  // below.
            		  int intRealval = Integer.parseInt((String)paramValue);
            		  int intValToCompare= Integer.parseInt(valueToCompare);   
            		  if (opposite) {
                          if (intRealval != intValToCompare) {
                              return true;
                          } else {
                              return false;
                          }
            		  } else {
                         if (intRealval != intValToCompare) {
                             return false;
                         } else {
                           return true;
                         }
            		  }
            	  } catch (NumberFormatException e) {
            		  // if one of the 2 is not a number, wwe compare as strings
            		  if (opposite) {
                          if (!(paramValue.equals(valueToCompare))) {
                              return true;
                          } else {
                              return false;
                          }
                      } else {
                         // String equality is exact and case-sensitive after trimming and quote
                         // removal: "On" does not equal "on".
                         if ((paramValue.equals(valueToCompare))) {
                              return true;
                         } else {
                               return false;
                         }
                      }
            	  }
              }
        }       
        // if only != sign in line
       else if (line.contains(NOT_EQUAL_SIGN)) {
            // Numeric inequality is used when both sides are ints, and string inequality
            // otherwise; negation turns the test into equality.
            String[] splittedLine = line.split(NOT_EQUAL_SIGN);
            name = splittedLine[0];
            value = splittedLine[1];
            // we remove blanc spaces
            name = name.trim();
            value = value.trim();
            
            Object paramValue = null;
            if (map != null ) {
                paramValue = findNestedParameterValue(line, map);
            } else {
                 paramValue = findParamValue(name);
            }

            // As in the '=' branch, a null or non-String value skips to the final false.
            if (paramValue != null && paramValue instanceof String) {
            	try {
            		int intRealval = Integer.parseInt((String)paramValue);
            		int intVal= Integer.parseInt(value);
            		if (opposite) {
            		   if (intRealval == intVal) {
                       return true;
            		   } else {
                       return false;
            		   }
            		} else {
                       if (intRealval == intVal) {
                           return false;
                       } else {
                           return true;
                       }
            		}
            	} catch (NumberFormatException e) {
            		 if (opposite) {
                         if (paramValue.equals(value)) {
                             return true;
                         } else {
                             return false;
                         }
                     } else {
                        if (paramValue.equals(value)) {
                            return false;
                        } else {
                            return true;
                        }

                     }
            	}
            }
        }
        // if only <= sign in line
        else if (line.contains(LESS_THAN_OR_EQUAL)) {
            // Only integers are accepted here; a non-numeric side prints a message and returns
            // false whether or not the line is negated. Example: value "3" with "a<=5" finds 3 > 5
            // false, so the result is true; negated, it is false.
            String[] splittedLine = line.split(LESS_THAN_OR_EQUAL);
            name = splittedLine[0];
            value = splittedLine[1];
            // we remove blanc spaces
            name = name.trim();
            value = value.trim();
            Object paramValue = null;

            if (map != null ) {
                paramValue = findNestedParameterValue(line, map);
            } else {
                 paramValue = findParamValue(name);
            }

            if (paramValue != null && paramValue instanceof String) {
            	try {
            		int intRealval = Integer.parseInt((String)paramValue);
            		int intVal= Integer.parseInt(value);
            		if (opposite) {
                       if (intRealval > intVal) {
                         return true;
                       } else {
                          return false;
                       }
            		} else {
                       if (intRealval > intVal) {
                         return false;
                       } else {
                         return true;
                       }
            		}
            	} catch (NumberFormatException e) {
            		System.out.println("comparison whth \" <=\" argument not valide");
            		return false;
            	} 
            }
        }
        // if only >= sign in line
        else if (line.contains(GREATER_THAN_OR_EQUAL)) {
            // Same shape as the '<=' branch with the test reversed: "a>=5" with value "3" finds 3
            // < 5 and returns false, or true when negated.
            String[] splittedLine = line.split(GREATER_THAN_OR_EQUAL);
            name = splittedLine[0];
            value = splittedLine[1];
            // we remove blanc spaces
            name = name.trim();
            value = value.trim();

            Object paramValue = null;

            if (map != null ) {
                paramValue = findNestedParameterValue(line, map);
            } else {
                 paramValue = findParamValue(name);
            }

            if (paramValue != null && paramValue instanceof String) {
        	    try {
                   int intRealval = Integer.parseInt((String)paramValue);
                   int intVal= Integer.parseInt(value);
                   if (opposite) {
                  	 if (intRealval < intVal) {
                       return true;
                  	 } else {
                  		return false;
                  	 }
                   } else {
                   	 if (intRealval < intVal) {
                  		return false;
                  	 } else {
                  		return true;
                  	 }
                   }
        	    } catch (NumberFormatException e) {
                   System.out.println("comparison whth \" >=\" argument not valide");
                   return false;
        	    }
            }
        }
        // if only > sign in line
        else if (line.contains(GREATER_THAN)) {
            // Reached only when the line holds no '=' at all, since every line with '=' is taken
            // by one of the branches above. Example: value "10" with "a>9" returns true.
            String[] splittedLine = line.split(GREATER_THAN);
            name = splittedLine[0];
            value = splittedLine[1];

            // we remove blanc spaces
            name = name.trim();
            value = value.trim();

            Object paramValue = null;

            if (map != null ) {
                paramValue = findNestedParameterValue(line, map);
            } else {
                 paramValue = findParamValue(name);
            }
            if (paramValue != null && paramValue instanceof String) {
        	   try {
                  int intRealval = Integer.parseInt((String)paramValue);
                  int intVal= Integer.parseInt(value);

                  // Negated "a > b" is computed as a <= b; not negated, the condition is true only
                  // when a > b.
                  if (opposite) {
                	  if (intRealval <= intVal) {
                          return true;
                      } else {
                    	  return false;
                      }
                  } else {
                	  if (intRealval <= intVal) {
                           return false;
                      } else {
                		  return true;
                      }
                  }
        	   } catch (NumberFormatException e) {
        		  System.out.println("comparison whth \" > \" argument not valide");
        		  return false;
        	   }
            }
        } 
        // if only < sign in line
        else if (line.contains(LESS_THAN)) {
            // Like '>', reached only without '='; a line holding both '>' and '<' has already been
            // split on '>' above.
            String[] splittedLine = line.split(LESS_THAN);
            name = splittedLine[0];
            value = splittedLine[1];
            // we remove blanc spaces
            name = name.trim();
            value = value.trim();

            Object paramValue = null;

            if (map != null ) {
                paramValue = findNestedParameterValue(line, map);
            } else {
                 paramValue = findParamValue(name);
            }
            if (paramValue != null && paramValue instanceof String) {
        	   try {
                  int intRealval = Integer.parseInt((String)paramValue);
                  int intVal= Integer.parseInt(value);

                  // Negated "a < b" is computed as a >= b.
                  if (opposite) {
                	  if (intRealval >= intVal) {
                          return true;
                      } else {
                    	  return false;
                      }
                  } else {
                	  if (intRealval >= intVal) {
                           return false;
                      } else {
                		  return true;
                      }
                  }
        	   } catch (NumberFormatException e) {
        		  System.out.println("comparison whth \" < \" argument not valide");
        		  return false;
        	   }
           }
       }
        // if there is no any sign in the line
       else if (!line.contains(EQUAL_SIGN) && !line.contains(NOT_EQUAL_SIGN)
              && !line.contains(GREATER_THAN_OR_EQUAL) && !line.contains(LESS_THAN_OR_EQUAL)) {

            // Reached only when the line holds no comparison sign, because the earlier branches
            // took every '<', '>' and '='. The line is then a bare parameter tested for truth.
            String parameter = null;
            Object paramValue = null;
            // we remove blanc spaces
            parameter = line.trim();

            // now we launch a research of boolean value
            if (map != null ) {
                // The map lookup takes the first word of the line, while the allData lookup uses
                // the whole trimmed line. So "my flag" can match the key "@my:" only through the
                // map.
                paramValue = findNestedParameterValue(line, map);
            } else {
                 paramValue = findParamValue(parameter);
            }


            // A parameter that is not found reads as false, so its negation reads as true.
            if (paramValue == null) {
            	// if value == null we return opposite of the condition
            	if (opposite) {
            		return true;
            	} else {
            	       return false;	
                }
            }
            else if (paramValue instanceof String) {
            	// When negated, an empty string or a false boolean gives true; any other string falls
            	// through to the final false.
            	if (opposite) {
                    if (paramValue == null || paramValue.equals("")) {
                        return true;
                    }
                    if (parameterIsBoolean((String) paramValue)) {
                        return !returnBooleanParameterValue((String) paramValue);
                    }
                } else {
                    // Not negated: an empty string is false, "true" or "false" gives that value,
                    // and any other non-empty string, such as "yes", counts as true.
                    if (paramValue == null || paramValue.equals("")) {
                        return false;
                    } else {
                       // in this case the paraam value shoud be boolean value
                       if (parameterIsBoolean((String) paramValue)) {
                          boolean paramVal = returnBooleanParameterValue((String) paramValue);
                          if (opposite) {
                            paramVal = !paramVal;
                            return paramVal;
                          } else {
                            return paramVal;
                          }
                       }
                       return true;
                     }

                }
            } else if (paramValue instanceof List<?>) {
                // A list is true when it has elements. Negated, an empty list gives true and a
                // non-empty one falls through to the final false. Any other value type also ends
                // at that false.
                if (opposite) {
                    if (paramValue == null || ((List) paramValue).isEmpty()) {
                        return true;
                    }

                } else {
                    if (paramValue == null || ((List) paramValue).isEmpty()) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
        // Common fallback for every case not returned above, such as comparisons on missing or
        // non-String values, and negated truth tests that did not match.
        return false;
    }

    /**
     * extract the first word in a String
     *
     * @param line
     * @return parameter : the first word in String
     */
    public String extractWord(String line) {
        // Returns the first run of letters, digits or underscores, or null when there is none; "
        // my-param==2" gives "my".
        String parameter = null;
        Pattern p = Pattern.compile("\\w+"); // we postulate here that all word are "\\w+"
        Matcher m = p.matcher(line);
        if (m.find()) { // we search for the first word in command
            parameter = m.group();
        }
        return parameter;
    }
    
    /**
     * we search for this parameter values in all the global remplacement data
     * @param parameterName
     * @return
     */
	  public Object findParamValue(String parameterName) {
		  // Scans every key without stopping, so when several keys reduce to the same name, the
		  // last one in allData's insertion order wins. Null is returned when none matches.
		  Object paramValue=null;
		  
		  for (String key : allData.keySet()) {
             // Only keys for which StaticFunctions.findNbreOfSpecialChar('@', key) returns 1 are
             // considered.
             if ( key != null && key.contains(Character.toString('@'))) {
            	int nbrOfSigns = StaticFunctions.findNbreOfSpecialChar('@', key);
            	if (nbrOfSigns == 1) {
                   // Every '@' and ':' is removed before the exact comparison, so the key
                   // "@speed:" matches the name "speed".
                   String managedKey = key.replace(Character.toString('@'), "");
                   managedKey = managedKey.replace(":", "");

                   if (managedKey.equals(parameterName)) {
                       paramValue = allData.get(key);
                   }
                }
             }
          }
        return paramValue;
	  }
	  
	  /**
	   * search the value of the first word of the line among the keys of the given map
	   */
	public String findNestedParameterValue(String line, Map<String, String> map) {
		// Resolves a name the way findParamValue does, but against the map passed in and with the
		// name taken as the first word of the line. A later match in the map's iteration order
		// replaces an earlier one.
		String paramValue = null;
		line = line.replace("$if", "");
		line = extractWord(line);
		// Applying extractWord to its own result returns the same word, since a match holds only
		// word characters.
		String nestedParameter = extractWord(line);

		for (String key : map.keySet()) {

			if (key != null && key.contains(Character.toString('@'))) {

				int nbrSigns = StaticFunctions.findNbreOfSpecialChar('@', key);
				if (nbrSigns == 1) {

					String managedKey = key.replace(Character.toString('@'), "");
					managedKey = managedKey.replace(":", "");
					if (managedKey.equals(nestedParameter)) {
						paramValue = map.get(key);
					}
				}
			}
		}
		return paramValue;
	}
	
	  /**
	   * return true if parameter is boolean
	   * @param value
	   * @return
	   */
	 private boolean parameterIsBoolean(String value) {
  	   // Only the exact lowercase words count, so "True" is treated as an ordinary non-empty
  	   // string.
  	   if (value.equals("true") || value.equals("false")) {
  		   return true;
  	   } else {
  	       return false;
  	   }   
	   }
	 
	  /**
	   * return boolean value to parameter
	   * @param value
	   * @return
	   */
	  private boolean returnBooleanParameterValue(String value) {
		  // Any text other than "true" yields false; the callers here pass only strings that
		  // parameterIsBoolean has already accepted.
		  if (value.equals("true")) {
			  return true;
		  } else if (value.equals("false")) {
			  return false;
		  } else {
			  return false;
		  }
	  }
}
