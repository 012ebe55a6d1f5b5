package fr.ac6.templates.generation.Commands;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Filter file content according to its control structures.
 *
 */
public class FilterFileContentWhithControlCommands {
	
	
	/**
	 * The same map is handed to every command object built here, so all of them read one shared
	 * set of parameter values.
	 */
	private LinkedHashMap<String, Object> allData;
	private ForEachControlCommand forEachCommand;

	public FilterFileContentWhithControlCommands(LinkedHashMap<String, Object> allData) {
		this.allData = allData;
		this.forEachCommand = new ForEachControlCommand(allData);
	}

	/**
	 * Filter the contents of a template file.
	 * 
	 * @param list
	 * @return the filtered lines
	 */
	public LinkedList<String> filterContents(LinkedList<String> list) {
		LinkedList<String> listNewContent = new LinkedList<String>();
		int indexLine = 0;
		String line = null;
		ListIterator<String> li = list.listIterator();
		
		while (li.hasNext()) {
			line = li.next();
			/**
			 * case if line contains an IF command.
			 */
			if(forEachCommand.lineContainsIfCondition(line)) {
				NestedIfCommand ifcom = new NestedIfCommand(allData);
				// The if handler consumes the whole block and returns the index to resume at, so
				// the iterator is rebuilt from that index.
				indexLine =  ifcom.ifCommand(line, li,list, listNewContent,indexLine);
				li = list.listIterator(indexLine);
				// After a block, the next unread line is loaded so the following checks see it; at
				// end of list the command line itself is kept and later dropped as a command.
				line = forEachCommand.readNextLine(line, li);
			}
			
			/**
			 * FOR EACH BLOCK DIRECT DIRECTION
			 */
			if(forEachCommand.lineContainsForEachCommand(line)) {
				// A fresh instance per block keeps no state between foreach blocks.
				ForEachControlCommand forEachCmd = new ForEachControlCommand(allData);
				indexLine = forEachCmd.forEachCommand(ForEachControlCommand.DIRECT, li,list,listNewContent);
				li = list.listIterator(indexLine);
				line = forEachCommand.readNextLine(line, li);
			}
			
			/**
			 * FOR EACH BLOCK REVERSED DIRECTION
			 */
			if(forEachCommand.lineContainsReversedForeach(line)) {
				ForEachControlCommand forEachCmd = new ForEachControlCommand(allData);
				indexLine = forEachCmd.forEachCommand(ForEachControlCommand.REVERSED, li,list,listNewContent);
				li = list.listIterator(indexLine);
				line = forEachCommand.readNextLine(line, li);
			}
			/**
			 * Add lines that don't have any commands.
			 */
			
			forEachCommand.addToNewContent(listNewContent, line);
		}
		
		return listNewContent;
	}
}
