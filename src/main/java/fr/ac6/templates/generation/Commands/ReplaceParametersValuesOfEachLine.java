/*
 * Substitutes "@...@" parameters in a template line with values from a parameter map. Each public
 * replace method walks the map keys that contain '@' and hold a String, and passes each key to
 * findValue. findValue reduces the key to a bare word, collects the '@'-delimited spans of the
 * line that mention that word, and rewrites them through the shared ManageBuildedString helper in
 * whichever letter case the line uses. The nested variant applies a nested map first and then
 * re-runs the whole-data pass after each nested key, using the map given to the constructor.
 */
package fr.ac6.templates.generation.Commands;

import fr.ac6.templates.ui.templatesLibrary.StaticFunctions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplaceParametersValuesOfEachLine {

	/**
	 * Map given to the constructor; only replaceNestedParametersValuesOfEachLine reads it, while
	 * the other public method works on the map passed to it.
	 */
	private Map<String, Object> allData;
	private ManageBuildedString manageBuiltString = new ManageBuildedString();

	public ReplaceParametersValuesOfEachLine(LinkedHashMap<String, Object> allData) {
		this.allData = allData;
	}

	/**
	 * Keys are applied in the map's iteration order, each on the output of the previous one, so
	 * text inserted by an earlier value can be matched by a later key. A line with no '@' comes
	 * back unchanged without the map being read.
	 */
	public String replaceParametersValuesOfEachLine(Map<String, Object> allData, String line) {

		if (line.contains(Character.toString('@'))) {
			for (String key : allData.keySet()) {

				if (key != null && key.contains(Character.toString('@'))) {
					Object objValue = allData.get(key);
					if (objValue instanceof String) {
						line = findValue(key, line, allData);
					}
				}
			}
			return line;
		} else
			return line;
	}

	public String replaceNestedParametersValuesOfEachLine(Map<String, String> currentNestedMap, String line) {

		if (line.contains(Character.toString('@'))) {
			for (String key : currentNestedMap.keySet()) {

				if (key != null && key.contains(Character.toString('@'))) {
					Object objValue = currentNestedMap.get(key);
					if (objValue instanceof String) {
						line = findValue(key, line, currentNestedMap);
					}
				}
				// Runs once per nested key, so every allData key with a String value is applied
				// again after each nested substitution.
				line = replaceParametersValuesOfEachLine(allData, line);
			}
			return line;
		} else
			return line;
	}

	/**
	 * Returns the line unchanged unless findNbreOfSpecialChar gives at least 2 for the line and
	 * exactly 1 for the key. The key is matched only after removing '@' and ':' and passing it
	 * through StaticFunctions.extractWord.
	 */
	private String findValue(String key, String line, Map<String, ?> map) {
		String parameterName = null;
		int nbOfAtSigns = StaticFunctions.findNbreOfSpecialChar('@', line);
		if (nbOfAtSigns >= 2) {
			if (key != null) {
				int nbrSigns = StaticFunctions.findNbreOfSpecialChar('@', key);
				if (nbrSigns == 1) {
					String managedKey = key.replace(Character.toString('@'), "");
					managedKey = managedKey.replace(":", "");
					managedKey = StaticFunctions.extractWord(managedKey);
					List<String> listOfparamToReplaceContainingManageKey = findAllParamsToReplaceInLine(managedKey,
							line);
					if (listOfparamToReplaceContainingManageKey != null) {
						// Case is matched in a fixed order: lowercase key, then uppercase key with
						// an uppercased value, then the key with its first character capitalised
						// and the value capitalised. The first match returns, so later forms are
						// not tried.
						if (line.contains(managedKey.toLowerCase())) {
							String val = (String) map.get(key);
							for (String paramToReplaceContainingManageKey : listOfparamToReplaceContainingManageKey) {
								parameterName = manageBuiltString.doTreitmentOnParam(managedKey, val,
										paramToReplaceContainingManageKey);
								if (parameterName != null) {
									// String.replace swaps every occurrence of the span, not only
									// the first; a null from doTreitmentOnParam leaves that span
									// as it was.
									line = line.replace(paramToReplaceContainingManageKey, parameterName);
								}
							}
							return line;
						} else if (line.contains(managedKey.toUpperCase())) {
							String val = (String) map.get(key);
							// The key was found uppercased in the line, so the value is uppercased
							// to match, e.g. "led" becomes "LED".
							val = val.toUpperCase();
							for (String paramToReplaceContainingManageKey : listOfparamToReplaceContainingManageKey) {
								parameterName = manageBuiltString.doTreitmentOnParam(managedKey.toUpperCase(), val,
										paramToReplaceContainingManageKey);
								if (parameterName != null) {
									line = line.replace(paramToReplaceContainingManageKey, parameterName);
								}
							}
							return line;
						} else {
							// For "name" this checks "Name".
							managedKey = managedKey.substring(0, 1).toUpperCase() + managedKey.substring(1);
							if (line.contains(managedKey)) {
								String val = (String) map.get(key);
								// An empty value stays empty; "HELLO" becomes "Hello".
								val = val.isEmpty() ? val : val.substring(0, 1).toUpperCase() + val.substring(1).toLowerCase();
								for (String paramToReplaceContainingManageKey : listOfparamToReplaceContainingManageKey) {
									parameterName = manageBuiltString.doTreitmentOnParam(managedKey, val,
											paramToReplaceContainingManageKey);
									if (parameterName != null) {
										line = line.replace(paramToReplaceContainingManageKey, parameterName);
									}
								}
								return line;
							}
						}
					}
				}
			}
		}
		return line;
	}

	/**
	 * Returns the text between the first two '@' signs, e.g. "a@x@b" gives "x"; with one '@' the
	 * second search gives -1 and the result stays null.
	 */
	public String extractWordBetweenAtSigns(String line) {
		String paramName = null;
		if (line.contains(Character.toString('@'))) {
			int firstIndex = line.indexOf(Character.toString('@'));
			int secondIndex = line.indexOf(Character.toString('@'), firstIndex + 1);
			if (secondIndex > firstIndex) {
				paramName = line.substring(firstIndex + 1, secondIndex);
			}
		}
		return paramName;
	}

	/**
	 * Returns the spans to rewrite for one key; the list is empty, not null, when nothing matches.
	 */
	private List<String> findAllParamsToReplaceInLine(String managedkey, String line) {
		List<String> stringsToReturn = new ArrayList<>();
		List<Integer> listOfAtIndexes = new ArrayList<>();
		List<String> listOfOccurencesBetweenAtSigns = new ArrayList<>();
		// An "@{...}@" block wins over all other matches: one span is returned, from the first "@{"
		// to the last "}@".
		if (line.contains("@{") && line.contains("}@")) {
			int firstIndex = line.indexOf("@{");
			int lastIndex = line.lastIndexOf("}@");
			stringsToReturn.add(line.substring(firstIndex, lastIndex + 2));
			return stringsToReturn;
		}
		// Every pair of neighbouring '@' signs forms a candidate span, so spans share their end
		// signs: "@name@-@Name@" yields "@name@", "@-@" and "@Name@".
		for (int index = line.indexOf('@'); index >= 0; index = line.indexOf('@', index + 1)) {
			listOfAtIndexes.add(index);
		}
		for (int indexNumber = 0; indexNumber < listOfAtIndexes.size() - 1; indexNumber++) {
			int firstIndex = listOfAtIndexes.get(indexNumber);
			int secondIndex = listOfAtIndexes.get(indexNumber + 1);
			String subString = line.substring(firstIndex, secondIndex + 1);
			listOfOccurencesBetweenAtSigns.add(subString);
		}
		// A candidate is kept if it holds the key in lowercase, uppercase or first-letter-capital
		// form and contains no space, which drops gaps such as "@ and @". For key "name", the
		// example above keeps "@name@" and "@Name@".
		for (String occurrence : listOfOccurencesBetweenAtSigns) {
			if (occurrence.contains(managedkey.toLowerCase())) {
				if (!occurrence.contains(Character.toString(' '))) {
					stringsToReturn.add(occurrence);
				}
			} else if (occurrence.contains(managedkey.toUpperCase())) {
				if (!occurrence.contains(Character.toString(' '))) {
					stringsToReturn.add(occurrence);
				}
			} else if (occurrence
					.contains(managedkey.substring(0, 1).toUpperCase() + managedkey.substring(1))) {
				if (!occurrence.contains(Character.toString(' '))) {
					stringsToReturn.add(occurrence);
				}
			}
		}
		return stringsToReturn;
	}

}
