package fr.ac6.templates.generation.Commands;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

/**
 * Expands if / else if / else blocks of a template line list into listNewContent, walking the
 * shared list with a ListIterator.
 */
public class NestedIfCommand
{

	private ForEachControlCommand forEachCommand ;
	private IfCommandResult checkIfCommandResult;
	public LinkedHashMap<String, Object> allData;
	
	public NestedIfCommand(LinkedHashMap<String, Object> allData)
	  {
		  checkIfCommandResult = new IfCommandResult(allData);
		  forEachCommand = new ForEachControlCommand(allData);
		  this.allData = allData;
	  }
	
	/* Handles an if statement and its else if / else branches till the matching end if.
	 *  - if the condition is satisfied, the lines of the if branch are added to the new content
	 *    (nested if and foreach statements are processed), the other branches are skipped.
	 *  - otherwise, the else if branches are evaluated and the else branch is processed.
	 * Returns the index of the last line read.
	 * */
	
	public int ifCommand(String line, ListIterator<String> li, LinkedList<String> list, LinkedList<String> listNewContent, int lineIndex)
	{
		if(checkIfCommandResult.doIfCommand(null,line))
		{
			// move to next line
			line = li.next();
			// read till reaching endif condition, handling the nested foreach and if statements
			while(!forEachCommand.lineContainsEndIfCondition(line))
			{
				// the line contains foreach command
				if(forEachCommand.lineContainsForEachCommand(line))
				{
					ForEachControlCommand forEachCmd = new ForEachControlCommand(allData);
					// The foreach handler returns a list index; the iterator is rebuilt there
					// because the called code advanced its own position.
					lineIndex = forEachCmd.forEachCommand(ForEachControlCommand.DIRECT, li , list, listNewContent);
					li = list.listIterator(lineIndex);
					line = forEachCmd.readNextLine(line, li);
				}
				else if(forEachCommand.lineContainsReversedForeach(line))
				{
					ForEachControlCommand forEachCmd = new ForEachControlCommand(allData);
					lineIndex = forEachCmd.forEachCommand(ForEachControlCommand.REVERSED, li , list, listNewContent);
					li = list.listIterator(lineIndex);
					line = forEachCmd.readNextLine(line, li);
				}
				else if(forEachCommand.lineContainsIfCondition(line))
				{
					NestedIfCommand ifcom = new NestedIfCommand(allData);
					lineIndex = ifcom.ifCommand(line, li, list, listNewContent, lineIndex);
					li = list.listIterator(lineIndex);
					line = li.next();
					line = forEachCommand.readNextLine(line, li);
				}
				else if(forEachCommand.lineContainsElseCondition(line)){
					// Skips the else branch of a taken if. The counter starts at 1 for the
					// enclosing if, so each nested if must be matched by its own end if before the
					// loop stops on the outer end if.
					int nbrOfIfs = 1;
					while(!forEachCommand.lineContainsEndIfCondition(line) || nbrOfIfs != 0)
					{
						line = forEachCommand.readNextLine(line, li);
						if(forEachCommand.lineContainsIfCondition(line))
							nbrOfIfs = nbrOfIfs + 1;
						if(forEachCommand.lineContainsEndIfCondition(line))
							nbrOfIfs = nbrOfIfs - 1;
					}

				}
				else if(forEachCommand.lineContainElseIfCondition(line))
				{
					//skip till the next else if, else or endif
					line = forEachCommand.readNextLine(line, li);
					// When the if branch is taken, every else if branch is skipped up to the next
					// else, else if or end if, jumping over nested if blocks whole.
					while(!forEachCommand.lineContainsElseCondition(line) 
							&& !forEachCommand.lineContainElseIfCondition(line) 
							&& !forEachCommand.lineContainsEndIfCondition(line)) 
					{
						if(forEachCommand.lineContainsIfCondition(line)){
							int nbrIfs = 1;
							while(!forEachCommand.lineContainsEndIfCondition(line) || nbrIfs != 0)
							{
								line = forEachCommand.readNextLine(line, li);
								if(forEachCommand.lineContainsIfCondition(line))
									nbrIfs++;
								if(forEachCommand.lineContainsEndIfCondition(line))
									nbrIfs--;
							}
						}
						line = forEachCommand.readNextLine(line, li);
					}

				}
				else
				{
					// replace the parameters with their values
					String newLine = forEachCommand.replaceParamInLine.replaceParametersValuesOfEachLine(allData, line); 
					//create a new content to return with its value out of the if condition statements
					forEachCommand.addToNewContent(listNewContent, newLine);
					line = forEachCommand.readNextLine(line, li);
				}
			}
		}
		else
		{
			// move to next line, so that the if line is not taken for a nested if
			line = forEachCommand.readNextLine(line, li);
			while(!forEachCommand.lineContainsEndIfCondition(line))
			{
				if(forEachCommand.lineContainsIfCondition(line)){
					int nbrOfIfs = 1;
					while(!forEachCommand.lineContainsEndIfCondition(line) || nbrOfIfs != 0)
					{
						line = forEachCommand.readNextLine(line, li);
						if(forEachCommand.lineContainsIfCondition(line))
							nbrOfIfs++;
						if(forEachCommand.lineContainsEndIfCondition(line))
							nbrOfIfs--;
					}
					// step past the nested end if, which does not end this block
					line = forEachCommand.readNextLine(line, li);
				}
				else if(forEachCommand.lineContainElseIfCondition(line)){
					// replace else if 
					lineIndex = elseIfCommand(line, li, list, listNewContent, null);
					li = list.listIterator(lineIndex);
					line = forEachCommand.readNextLine(line, li);
				}
				else if(forEachCommand.lineContainsElseCondition(line)){ // process the else branch till endif
					line = forEachCommand.readNextLine(line, li);
					while(!forEachCommand.lineContainsEndIfCondition(line))
					{
						if(forEachCommand.lineContainsIfCondition(line))
						{	
							NestedIfCommand ifcom = new NestedIfCommand(allData);
							lineIndex = ifcom.ifCommand(line, li, list, listNewContent, lineIndex);
							li = list.listIterator(lineIndex);
							line = li.next();
							line = forEachCommand.readNextLine(line, li);
						}
						else if(forEachCommand.lineContainsForEachCommand(line) || forEachCommand.lineContainsReversedForeach(line))
						{
							ForEachControlCommand forEachCmd = new ForEachControlCommand(allData);
							String direction = forEachCommand.lineContainsReversedForeach(line) ? ForEachControlCommand.REVERSED : ForEachControlCommand.DIRECT;
							lineIndex = forEachCmd.forEachCommand(direction, li , list, listNewContent);
							li = list.listIterator(lineIndex);
							line = forEachCmd.readNextLine(line, li);
						}
						else
						{
							String newLine = forEachCommand.replaceParamInLine.replaceParametersValuesOfEachLine(allData, line); 
							forEachCommand.addToNewContent(listNewContent, newLine);
							line = forEachCommand.readNextLine(line, li);
						}
					}   
				}
				else
					line = forEachCommand.readNextLine(line, li);
			}
		}
		
		// Returns the index of the last line read, that is the end if line, so callers that
		// rebuild the iterator at this index must call next() once to step past it.
		return li.nextIndex()-1; // index of the last line read
	}
	
	/**
	 * Same branch handling as ifCommand, but conditions and parameters are resolved against the
	 * current foreach entry's map instead of allData.
	 */
	public int nestedIfCommadInsideForeach(String line, ListIterator<String> li, LinkedList<String> list, 
			LinkedList<String> listNewContent, Map<String,String> map)
	{
		int lineIndex = 0;
		if(checkIfCommandResult.doIfCommand(map,line))
		{
			line = forEachCommand.readNextLine(line, li);
			while(!forEachCommand.lineContainsEndIfCondition(line))
			{
				if(forEachCommand.lineContainsIfCondition(line))
				{
					NestedIfCommand ifcom = new NestedIfCommand(allData);
					lineIndex = ifcom.nestedIfCommadInsideForeach(line, li, list, listNewContent, map);
					li = list.listIterator(lineIndex);
					line = li.next();
					line = forEachCommand.readNextLine(line, li);
				}
				else if(forEachCommand.lineContainsElseCondition(line))
				{
					//skip read till the next endif
					int nbrOfIfs = 1;
					while(!forEachCommand.lineContainsEndIfCondition(line) || nbrOfIfs != 0)
					{
						line = forEachCommand.readNextLine(line, li);
						if(forEachCommand.lineContainsIfCondition(line))
							nbrOfIfs = nbrOfIfs + 1;
						if(forEachCommand.lineContainsEndIfCondition(line))
							nbrOfIfs = nbrOfIfs - 1;
					}
				}
				else if(forEachCommand.lineContainElseIfCondition(line)){
					// Skips a not-taken else if body through the next branch marker, jumping over
					// nested if blocks by counting depth.
					for (line = forEachCommand.readNextLine(line, li); !forEachCommand.lineContainsElseCondition(line) 
							&& !forEachCommand.lineContainElseIfCondition(line) 
							&& !forEachCommand.lineContainsEndIfCondition(line); 
							line = forEachCommand.readNextLine(line, li))
					{
						if(forEachCommand.lineContainsIfCondition(line)){
							int nbrIfs = 1;
							while(!forEachCommand.lineContainsEndIfCondition(line) || nbrIfs != 0)
							{
								line = forEachCommand.readNextLine(line, li);
								if(forEachCommand.lineContainsIfCondition(line))
									nbrIfs++;
								if(forEachCommand.lineContainsEndIfCondition(line))
									nbrIfs--;
							}
						}
					}
				}
				else 
				{
					// replace the parameters with their values
					String newLine = forEachCommand.replaceParamInLine.replaceNestedParametersValuesOfEachLine(map, line); 
					//create a new content to return with its value out of the if condition statements
					forEachCommand.addToNewContent(listNewContent, newLine);
					line = forEachCommand.readNextLine(line, li);
				}
			}
		}
		else
		{
			// replace if
			line = forEachCommand.readNextLine(line, li);
			while(!forEachCommand.lineContainsEndIfCondition(line))
			{
				if(forEachCommand.lineContainsIfCondition(line)){
					int nbrOfIfs = 1;
					while(!forEachCommand.lineContainsEndIfCondition(line) || nbrOfIfs != 0)
					{
						line = forEachCommand.readNextLine(line, li);
						if(forEachCommand.lineContainsIfCondition(line))
							nbrOfIfs++;
						if(forEachCommand.lineContainsEndIfCondition(line))
							nbrOfIfs--;
					}
					// step past the nested end if, which does not end this block
					line = forEachCommand.readNextLine(line, li);
				}
				else if(forEachCommand.lineContainElseIfCondition(line)){
					// replace else if 
					lineIndex = elseIfCommand(line, li, list, listNewContent, map);
					li = list.listIterator(lineIndex);
					// elseIfCommand returns li.nextIndex(), not last-read minus one, so next()
					// here lands one line later than after the other calls.
					line = li.next();
				}
				else if(forEachCommand.lineContainsElseCondition(line)){ // process the else branch till endif
					line = forEachCommand.readNextLine(line, li);
					while(!forEachCommand.lineContainsEndIfCondition(line))
					{
						if(forEachCommand.lineContainsIfCondition(line))
						{	
							NestedIfCommand ifcom = new NestedIfCommand(allData);
							lineIndex = ifcom.nestedIfCommadInsideForeach(line, li, list, listNewContent, map);
							li = list.listIterator(lineIndex);
							line = li.next();
							line = forEachCommand.readNextLine(line, li);
						}
						else if(forEachCommand.lineContainsForEachCommand(line))
						{
							ForEachControlCommand forEachCmd = new ForEachControlCommand(allData);
							lineIndex = forEachCmd.forEachCommand(ForEachControlCommand.DIRECT, li , list, listNewContent);
							li = list.listIterator(lineIndex);
							line = forEachCmd.readNextLine(line, li);
						}
						else if(forEachCommand.lineContainsReversedForeach(line))
						{
							ForEachControlCommand forEachCmd = new ForEachControlCommand(allData);
							lineIndex = forEachCmd.forEachCommand(ForEachControlCommand.REVERSED, li , list, listNewContent);
							li = list.listIterator(lineIndex);
							line = forEachCmd.readNextLine(line, li);
						}
						else
						{
							String newLine = forEachCommand.replaceParamInLine.replaceNestedParametersValuesOfEachLine(map, line); 
							forEachCommand.addToNewContent(listNewContent, newLine);
							line = forEachCommand.readNextLine(line, li);
						}
					}   
				}
				else
					line = forEachCommand.readNextLine(line, li);
			}
		}
		return li.nextIndex()-1;
	}
	
	/**
	 * Evaluates one else if branch. map non-null means it sits inside a foreach and is evaluated
	 * against that entry; null means allData is used. If the condition is false nothing is read.
	 */
	public int elseIfCommand (String line, ListIterator<String> li, LinkedList<String> list, LinkedList<String> listNewContent, Map<String,String> map)
	{
		if(map != null)
		{
			//means it is inside a foreach 
			// replace the value of the parameter in the condition
			if(checkIfCommandResult.doIfCommand(map,line))
			{ 
				int lineIndex = 0;
				line = li.next();
				while(!forEachCommand.lineContainElseIfCondition(line) 
						&& !forEachCommand.lineContainsElseCondition(line) 
						&& !forEachCommand.lineContainsEndIfCondition(line))
				{
					if(forEachCommand.lineContainsIfCondition(line))
					{
						NestedIfCommand ifcom = new NestedIfCommand(allData);
						lineIndex = ifcom.nestedIfCommadInsideForeach(line, li, list, listNewContent, map);
						li = list.listIterator(lineIndex);
						line = forEachCommand.readNextLine(line, li);
					}
					else if(forEachCommand.lineContainsForEachCommand(line))
					{
						ForEachControlCommand forEachCmd = new ForEachControlCommand(allData);
						lineIndex = forEachCmd.forEachCommand(ForEachControlCommand.DIRECT, li , list, listNewContent);
						li = list.listIterator(lineIndex);
						line = forEachCmd.readNextLine(line, li);
					}
					else if(forEachCommand.lineContainsReversedForeach(line))
					{
						ForEachControlCommand forEachCmd = new ForEachControlCommand(allData);
						lineIndex = forEachCmd.forEachCommand(ForEachControlCommand.REVERSED, li , list, listNewContent);
						li = list.listIterator(lineIndex);
						line = forEachCmd.readNextLine(line, li);
					}
					// replace the parameters with their values
					String newLine = forEachCommand.replaceParamInLine.replaceNestedParametersValuesOfEachLine(map, line); 
					//create a new content to return with its value out of the if condition statements
					forEachCommand.addToNewContent(listNewContent, newLine);
					line = li.next();
				}
				skipToEndIf(line, li);
			}
		}
		else
		{
			if(checkIfCommandResult.doIfCommand(null,line))
			{ 
				int lineIndex = 0;
				line = li.next();
				while(!forEachCommand.lineContainElseIfCondition(line) 
						&& !forEachCommand.lineContainsElseCondition(line) 
						&& !forEachCommand.lineContainsEndIfCondition(line))
				{
					if(forEachCommand.lineContainsIfCondition(line))
					{
						NestedIfCommand ifcom = new NestedIfCommand(allData);
						lineIndex = ifcom.ifCommand(line, li, list, listNewContent, lineIndex);
						li = list.listIterator(lineIndex);
						line = forEachCommand.readNextLine(line, li);
					}
					else if(forEachCommand.lineContainsForEachCommand(line))
					{
						ForEachControlCommand forEachCmd = new ForEachControlCommand(allData);
						lineIndex = forEachCmd.forEachCommand(ForEachControlCommand.DIRECT, li , list, listNewContent);
						li = list.listIterator(lineIndex);
						line = forEachCmd.readNextLine(line, li);
					}
					else if(forEachCommand.lineContainsReversedForeach(line))
					{
						ForEachControlCommand forEachCmd = new ForEachControlCommand(allData);
						lineIndex = forEachCmd.forEachCommand(ForEachControlCommand.REVERSED, li , list, listNewContent);
						li = list.listIterator(lineIndex);
						line = forEachCmd.readNextLine(line, li);
					}
					// replace the parameters with their values
					String newLine = forEachCommand.replaceParamInLine.replaceParametersValuesOfEachLine(allData, line); 
					//create a new content to return with its value out of the if condition statements
					forEachCommand.addToNewContent(listNewContent, newLine);
					line = li.next();
				}
				skipToEndIf(line, li);
			}
		}
		
		// Index of the next unread line, one past the convention used by ifCommand's return.
		return li.nextIndex();
	}

	/**
	 * Skips the branches that follow a taken else if, jumping over nested if blocks whole, and
	 * leaves li before the end if line, so that the caller reads it next.
	 */
	private void skipToEndIf(String line, ListIterator<String> li)
	{
		int nbrOfIfs = forEachCommand.lineContainsEndIfCondition(line) ? 0 : 1;
		while(!forEachCommand.lineContainsEndIfCondition(line) || nbrOfIfs != 0)
		{
			line = forEachCommand.readNextLine(line, li);
			if(forEachCommand.lineContainsIfCondition(line))
				nbrOfIfs++;
			if(forEachCommand.lineContainsEndIfCondition(line))
				nbrOfIfs--;
		}
		li.previous();
	}
}
