package fr.ac6.templates.generation.Commands;

import fr.ac6.templates.ui.templatesLibrary.StaticFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * execute/construct forEach structure
 *
 */
public class ForEachControlCommand {

	/**
	 * Matched with contains, so any line holding this word together with $foreach counts as a
	 * reversed loop.
	 */
	public static final String REVERSED = "reversed";
	public static final String DIRECT = "direct";

	public final String IF = "$if";
	public final String END_IF = "$end if";
	public final String ENDIF = "$endif";
	public final String FOR_EACH = "$foreach";
	public final String END_FOR_EACH = "$end foreach";
	public final String ENDFOREACH = "$endforeach";
	public final String ELSE = "$else";
	public final String ELIF = "$elif";
	public final String ELSEIF = "$elseif";
	public final String ELSE_IF = "$else if";
	public final String END = "$end";
	public final String DOLAR_SIGN = "$";


	private LinkedHashMap<String, Object> allData;
	private IfCommandResult ifCommand;
	public ReplaceParametersValuesOfEachLine replaceParamInLine;

	public ForEachControlCommand(LinkedHashMap<String, Object> allData) {
		this.allData = allData;
		this.ifCommand = new IfCommandResult(allData);
		this.replaceParamInLine = new ReplaceParametersValuesOfEachLine(allData);
	}

	/**
	 * return list of maps: each element of list represents a line to recall.
	 * to get the size(number of iterations of list use : list.size()); to access
	 * values of each map use : (list.get(iterator of for each))
	 * .get("template.ssh-server.access")
	 * 
	 * example :
	 * 
	 * for (Map<String, String> map : columnParametersToUse) { 
	 * for (Entry<String,
	 * String> entry : map.entrySet()) 
	 * { System.out.println(entry.getKey()+" "+entry
	 * .getValue()); } }
	 * 
	 * @param line
	 * @return the list of data of interest
	 */
	public List<Map<String, String>> findEachParameter(String line) {

		List<Map<String, String>> listOfParams = new LinkedList<Map<String, String>>();

		// Only the keyword is removed; the rest of the line must start with the parameter name.
		line = line.replace(FOR_EACH, "");

		String parameter = ifCommand.extractWord(line);

		String parameterIdFirstPossibility = "@" + parameter + ":";
		String parameterIdSecondPossibility = "@" + parameter;

		// The list is looked up under "@name:" first, then under "@name"; if neither exists an
		// empty list is returned and the block body is skipped.
		if(allData.containsKey(parameterIdFirstPossibility)) {

			listOfParams = (List<Map<String, String>>) allData.get(parameterIdFirstPossibility);
		} else if(allData.containsKey(parameterIdSecondPossibility)) listOfParams =  (List<Map<String, String>>) allData.get(parameterIdSecondPossibility);

		return listOfParams;
	}


	/**
	 * Execute direct contents of foreach block.
	 * 
	 * For each element in the map get value of each field using key and print them
	 * while keeping key names without content changes and create a new list.
	 * 
	 * @param direction
	 * @param li
	 * @param list
	 * @param listNewContent
	 * @return next iteration of where the for each block has ended in the original
	 *         file.
	 */
	public int forEachCommand(String direction, ListIterator<String> li,LinkedList<String> list,LinkedList<String> listNewContent) {
		/**
		 * columnParameters represents content that are not reversed. reversedColumnParameters
		 * represents content that are reversed. 
		 * 
		 * columnParametersToUse will follow one of them either columnParameters or reversedColumnParameters depending on the user request.
		 */
		List<Map<String, String>> columnParametersToUse = new ArrayList<Map<String, String>>();

		/**
		 * recall content of lines between foreach and end foreach : we don't have to
		 * recall the recall $foreach and $end foreacho lines.
		 */
		int lineIndex = li.nextIndex();
		// The iterator has already returned the $foreach line, so the previous index holds it.
		String line = list.get(lineIndex - 1);

		int indexOfForEachLine = lineIndex - 1;

		/**
		 * CONTENT Reversed declaration : find reversed parameters to recall them in
		 * this order and append them to declared list : for example columnParameters
		 * appear in a folllowing order a, b, c this is direct order.
		 * 
		 * Reversing their order will give us a reversed order.
		 */

		List<Map<String, String>> columnParameters = findEachParameter(line);
		// A list stored as null skips the block, as a missing one does.
		if(columnParameters == null) {
			columnParameters = new ArrayList<Map<String, String>>();
		}
		// The copy is reversed, so the list stored in the shared data keeps its order.
		List<Map<String, String>> reversedColumnParameters = new ArrayList<Map<String, String>>(columnParameters);
		Collections.reverse(reversedColumnParameters);

		if(direction.equals(REVERSED)) {
			columnParametersToUse = reversedColumnParameters;
		}
		if(direction.equals(DIRECT)) {
			columnParametersToUse = columnParameters;
		}

		if(columnParametersToUse != null) {
			if(!columnParametersToUse.isEmpty()) {
				indexOfForEachLine = lineIndex;
				String forEachLine =  line;

				// Each element of the list runs the whole body once, restarting just after the
				// $foreach line, so body lines appear once per element in order.
				for(Map<String, String> map : columnParametersToUse) {
					/**
					 * so that each new contents append to first contents/previous contents.
					 */
					ListIterator<String> forEachLi = list.listIterator(lineIndex);
					// When the first body line is an $if it stays in forEachLine from the previous
					// pass instead of being read again.
					if(!lineContainsIfCondition(forEachLine)) {
						forEachLine = forEachLi.next();
						indexOfForEachLine = forEachLi.nextIndex();
					}
					while(!lineContainsEndForEach(forEachLine)) {


						if(lineContainsIfCondition(forEachLine)) {
							/**
							 * here we manage nested-If commads by passing list and the values list of those nested if commands 
							 */
							NestedIfCommand nestedIf = new NestedIfCommand(allData);
							// The nested if returns the index to resume at, so the loop continues
							// after its $end if.
							indexOfForEachLine = nestedIf.nestedIfCommadInsideForeach(forEachLine, forEachLi, list, listNewContent, map);
						} else {
							String newLine = replaceParamInLine.replaceNestedParametersValuesOfEachLine(map, forEachLine);
							addToNewContent(listNewContent, newLine);
						}
						forEachLi = list.listIterator(indexOfForEachLine);

						forEachLine = forEachLi.next();
						indexOfForEachLine = forEachLi.nextIndex();
					}
				}
			} else if(columnParametersToUse.isEmpty()) {
				int counter = 0;
				/**
				 * case if the column parameters part is not found : we have to recall foreach block to omit lines that are in its bounds
				 */
				while(!lineContainsEndForEach(line)) {
					line = li.next();
					indexOfForEachLine = li.nextIndex();

					counter++;
					// Emits a trace every 100 lines; a block without an end marker runs until the
					// iterator throws.
					if(counter == 100) {
						System.out.println("infint foreach while loop; current line is "+line );
						counter = 0;
					}
				}
			}
		}
		// Minus one so that the caller's rebuilt iterator returns the end marker line, which
		// readNextLine then steps past.
		return indexOfForEachLine - 1;
	}

	public boolean lineContainsElseCondition(String line) {
		boolean bool = false;
		// Unlike the other checks, an escaped $else is not recognised; only a line starting with $
		// counts.
		if((line.contains(ELSE)) && (line.startsWith(DOLAR_SIGN, 0))) {
			bool = true;
		}
		return bool;
	}

	/**
	 * checks if the block contains $if , and checks if there is escape
	 * caracter : backward slash
	 * 
	 * @return
	 */
	public boolean lineContainsIfCondition(String line) {
		boolean bool = false;

		// Matches any text containing "$if", including "$ifdef"-like words.
		if (line.contains(IF)) {
			/**
			 * case if $if is at the beginning.
			 */
			if(line.startsWith(DOLAR_SIGN) ) {
				bool = true;
			} else {
				/**
				 * case if there is another character before the $if command :
				 * check if the escape caracter backward slash \ exist
				 */
				int indexOfDolarSign = line.indexOf(DOLAR_SIGN);
				int previousCharIndex = indexOfDolarSign - 1;
				// Only the character before the first $ is checked; a line with an earlier
				// unrelated $ is judged by that one instead.
				char previousChar = line.charAt(previousCharIndex);
				if (!Character.toString(previousChar).equals("\\")) {
					bool = true;
				}
			}
		}
		return bool;
	}

	/**
	 * check if the block line contains $end if
	 * 
	 * @return
	 */
	public boolean lineContainsEndIfCondition(String line) {
		boolean bool = false;
		if ((line.contains(END_IF)) || (line.contains(ENDIF))) {
			/**
			 * case if $end if is at the beginning
			 */
			if (line.startsWith(DOLAR_SIGN)) {
				bool = true;
			} else {
				/**
				 * case if there is another character before the $end if command :
				 * check if the escape caracter backward slash \ exist
				 */
				int indexOfDolarSign = line.indexOf(DOLAR_SIGN);
				int previousCharIndex = indexOfDolarSign - 1;
				char previousChar = line.charAt(previousCharIndex);
				if (!Character.toString(previousChar).equals("\\")) {
					bool = true;
				}
			}
		}
		return bool;
	}

	/**
	 * check if the block line contains $for each
	 * 
	 * @return
	 */
	public boolean lineContainsForEachCommand(String line) {
		boolean bool = false;
		// The reversed word is excluded here so that reversed loops are handled only by
		// lineContainsReversedForeach.
		if ((line.contains(FOR_EACH)) && (!line.contains(REVERSED))) {
			/** case if $for each is at the beginning */
			if(line.startsWith(DOLAR_SIGN)) {
				bool = true;
			} else {
				/**
				 * case if there is another character before the $for each command :
				 * check if the escape caracter backward slash \ exist
				 */
				int indexOfDolarSign = line.indexOf(DOLAR_SIGN);
				int previousCharIndex = indexOfDolarSign - 1;
				char previousChar = line.charAt(previousCharIndex);
				if (!Character.toString(previousChar).equals("\\")) {
					bool = true;
				}
			}
		}
		return bool;
	}

	/**
	 * check if the block line contains $ for each reversed
	 * 
	 * @return
	 */
	public boolean lineContainsReversedForeach(String line) {
		boolean bool = false;
		if ((line.contains(FOR_EACH)) && (line.contains(REVERSED))) {
			/**
			 * case if $foreach is at the beginning
			 */
			if (line.startsWith(DOLAR_SIGN)) {
				bool = true;
			} else {
				/**
				 * case if there is another character before the $foreach command :
				 * check if the escape caracter backward slash \ exist
				 */
				int indexOfDolarSign = line.indexOf(DOLAR_SIGN);
				int previousCharIndex = indexOfDolarSign - 1;
				char previousChar = line.charAt(previousCharIndex);
				if (!Character.toString(previousChar).equals("\\")) {
					bool = true;
				}
			}
		}
		return bool;
	}

	/**
	 * check if the block line contains $ end for each
	 * 
	 * @return
	 */
	public boolean lineContainsEndForEach(String line) {
		boolean bool = false;
		if ((line.contains(END_FOR_EACH)) || (line.contains(ENDFOREACH))) {
			/**
			 * case if $ end foreach is at the beginning
			 */
			if (line.startsWith(DOLAR_SIGN)) {
				bool = true;
			} else if (!(line.startsWith(DOLAR_SIGN))) {
				/**
				 * case if there is another character before the $ end foreach command :
				 * check if the escape caracter backward slash \ exist
				 */
				int indexOfDolarSign = line.indexOf(DOLAR_SIGN);
				int previousCharIndex = indexOfDolarSign - 1;
				char previousChar = line.charAt(previousCharIndex);
				if (!Character.toString(previousChar).equals("\\")) {
					bool = true;
				}
			}
		}
		return bool;
	}

	/**
	 * check if the block line contains $elseif, $elif, $else if
	 * 
	 * @return
	 */
	public boolean lineContainElseIfCondition(String line) {
		boolean bool = false;
		if ((line.contains(ELSEIF)) || (line.contains(ELSE_IF)) || (line.contains(ELIF))) {
			/**
			 * case if the command is at the beginning
			 */
			if (line.startsWith(DOLAR_SIGN)) {
				bool = true;
			} else {
				/**
				 * case if there is another character before the command :
				 * check if the escape caracter backward slash \ exist
				 */
				int indexOfDolarSign = line.indexOf(DOLAR_SIGN);
				int previousCharIndex = indexOfDolarSign - 1;
				char previousChar = line.charAt(previousCharIndex);
				if (!Character.toString(previousChar).equals("\\")) {
					bool = true;
				}
			}
		}
		return bool;
	}

	/**
	 * returns true if line contains any command of this list : 
	 * $if, $elseif, $elif, $ else if, $else, $foreach reversed, $for each $>
	 * <$ end if>, <$end foreach>, <$endif>, <$endforeach>
	 * 
	 * @return
	 */
	public boolean lineContainsAnyCommand(String line) {
		boolean bool = false;
		// "$end" alone matches every end marker, and "$if" also matches "$elif" and "$else if".
		if ((line.contains(IF)) || (line.contains(END)) || (line.contains(FOR_EACH)) || (line.contains(ELSE))
				|| (line.contains(ENDIF)) || (line.contains(ENDFOREACH)) ||  (lineContainElseIfCondition(line))) {
			/**
			 * case if the command is at the beginning
			 */
			if (line.startsWith(DOLAR_SIGN)) {
				bool = true;
			} else {
				/**
				 * case if there is another character before the command :
				 * check if the escape caracter backward slash \ exist
				 */
				int indexOfDolarSign = line.indexOf(DOLAR_SIGN);
				int previousCharIndex = indexOfDolarSign - 1;
				char previousChar = line.charAt(previousCharIndex);
				if (!Character.toString(previousChar).equals("\\")) {
					bool = true;
				}
			}
		}
		return bool;
	}

	/**
	 * add lines that don't have any commands.
	 * 
	 * @param list
	 * @param line
	 */
	public void addToNewContent(List<String> list, String line) {
		// A line starting with $ that holds any keyword is treated as a command and never copied.
		if (!lineContainsAnyCommand(line)) {
			list.add(line);
		}
	}

	/**
	 * Extract the parameter of an $if line.
	 */
	public String extractParameterFromLine(String line) {
		String parameter = null;
		/**
		 * for If, removing if keyword from the line in order to extract the parameter.
		 */
		parameter = line.replace("$if", "");	
		parameter = StaticFunctions.extractWord(parameter);
		return parameter;
	}

	public String readNextLine(String line, ListIterator<String> li) {
		// At the end of the list the given line is returned unchanged.
		if(li.hasNext()) {
			line = li.next();
		}
		return line;
	}


}
