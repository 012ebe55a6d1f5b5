/*
 * Merges named content blocks into template files in place. For each target file, mergeFile takes
 * the marker lines found by getContentReplacement and parses each source's matching merge lines
 * into name-to-lines maps with getContentDefinitions. combineMergeContents then joins the
 * same-named blocks across sources. The file is then reread and written back with each marker line
 * swapped for its joined block. The helpers keep no state between calls, and the only field is a
 * constant marker word.
 */
package fr.ac6.templates.generation.Commands;

import fr.ac6.templates.ui.templatesLibrary.StaticFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergeTemplateContent{
		
	/**
	 * Substring that, anywhere in a marker line, makes the sources combine from last to first.
	 */
	private final String REVERSE_ORDER = "reversed";
	
	public void mergeFile(List<List<Map<String, List <String>>>> allContents, List<File> filesToMergeTo) throws IOException {
		 // Only the second element of allContents is used; each of its maps keys a target file
		 // name to merge lines, so several maps can feed the same file.
		 List<Map<String, List<String>>> mergeContentOfAllFiles = allContents.get(1);
		 for(File file: filesToMergeTo)
		 {
			 Map<String, List<String>> mapContentNameAndCombinedContents = new HashMap <String, List<String>>();
			 String fileName = file.getName();
			 if(fileName != null)
			 {
				 List<Map<String, List<String>>> listOfContentDefinitionsOfAllMergeLists = new ArrayList<Map<String, List<String>>>();
				 // Marker lines are kept whole, leading text included, so they serve both as keys
				 // of the combined map and as substrings searched for in every line of the file.
				 List<String> contentReplacement = getContentReplacement(file);
				 for(Map<String, List <String>> mapMergeFileNameAndMergeContent : mergeContentOfAllFiles)
				 {
					 List<String> mergeContent = mapMergeFileNameAndMergeContent.get(fileName);
					 if(mergeContent != null)
					 {
						 // Sources with no entry for this file name add no map, so this list
						 // follows only the sources that mention the file, in their given order.
						 Map<String, List<String>> mapContentNameAndContentDefinition = getContentDefinitions(mergeContent);
						 listOfContentDefinitionsOfAllMergeLists.add(mapContentNameAndContentDefinition);
					 }
				 }
				 List<String> combinedContents;
				// combine all content definitions 
				 	for(String contReplacementName : contentReplacement)
				 	{
				 		// A fresh reversed copy leaves the source order intact for markers without
				 		// the word; with sources A then B, a reversed marker yields B's block
				 		// before A's.
				 		List<Map<String, List<String>>> reversedListOfContentDefinitionsOfAllMergeLists = new ArrayList<Map<String, List<String>>>(listOfContentDefinitionsOfAllMergeLists);
				 		Collections.reverse(reversedListOfContentDefinitionsOfAllMergeLists);
				 		if (contReplacementName.contains(REVERSE_ORDER))
				 		{
				 			combinedContents = combineMergeContents(contReplacementName, reversedListOfContentDefinitionsOfAllMergeLists);
				 		}
				 		else
				 		{
				 			combinedContents = combineMergeContents(contReplacementName, listOfContentDefinitionsOfAllMergeLists);
				 		}
				 		mapContentNameAndCombinedContents.put(contReplacementName, combinedContents);
				 	}
				
				 
				 // build the merged file, by replacing the content replacement lines in the file by the combined contents
				 List<String> newLines = new ArrayList<String>();
				 Path path = file.toPath();
				BufferedReader reader = new BufferedReader(new FileReader (path.toString(), StandardCharsets.UTF_8));
				String line = reader.readLine();
				
				while (line != null) 
				{ 
					boolean addLine = true;
					for(String contRep : contentReplacement)
					{	
						// Matching is by substring, so one line can match several markers and
						// receive each combined block in marker order.
						if(line.contains(contRep))
						{
							if(mapContentNameAndCombinedContents.containsKey(contRep))
							{
								List<String> list = mapContentNameAndCombinedContents.get(contRep);
								if(list != null)
								{
									newLines.addAll(list);
								}
								// The marker line itself is dropped even when its combined list is
								// empty.
								addLine = false;
							}
							
						}
					}
					if(addLine)
					{
						newLines.add(line);
					}
					line = reader.readLine();
				}
				reader.close();
				// The whole file is read and the reader closed before this write, since the same
				// path is overwritten.
				Files.write(file.toPath(), newLines, StandardCharsets.UTF_8);
			 }
		 }
	}
	
	private List<String> getContentReplacement(File file) throws IOException
	{
		List<String> contentreplacements = new ArrayList<String>();
		String line = null;
		Path path = file.toPath();
		BufferedReader reader = new BufferedReader(new FileReader (path.toString(), StandardCharsets.UTF_8));
		line = reader.readLine();
		while (line != null) 
		{     
		    // A line holding "if" or "foreach" anywhere is never a marker; only the first "$" is
		    // checked, and a backslash just before it marks it as escaped.
		    if(line.contains("$") && !line.contains("if") && !line.contains("foreach"))
		    {
		    	if(line.startsWith("$")) //it does not contain the escape character '\' infront of '$'
		    	{
		    		contentreplacements.add(line);
		    	}
		    	else
		    	{
		    		int indexOfDolarSign = line.indexOf("$");
		    		int previousCharIndex = indexOfDolarSign - 1;
		    		char previousChar = line.charAt(previousCharIndex); 
		    		if(!Character.toString(previousChar).equals("\\"))//not equal
		    		{
		    			contentreplacements.add(line);
		    		}    		
		    	}

		    }
		    line = reader.readLine();
		}
		reader.close();
		return contentreplacements;		
	}
	
	private Map<String, List<String>> getContentDefinitions(List<String> content)
	{
		Map<String, List<String>> mapContentDefContentRep = new HashMap <String, List<String>>();
		String line = "";
		int contentListSize = content.size();
		for (int lineindex = 0; lineindex < content.size(); lineindex++) 
		{  
			List<String> definitionContent = new ArrayList<String>();
			line = content.get(lineindex);
			if(line.contains("<@"))
			{
				int indexFirstSign = line.indexOf("@");
				// The name runs from after the first "@" to before the last character, so
				// "<@includes>" gives "includes"; a line that does not end in ">" loses its last
				// real character.
				String content_name = line.substring((indexFirstSign+1), (line.length()-1)); 
				lineindex++;
				line = content.get(lineindex);
				// A block with no closing tag prints a message when the end is reached and keeps
				// the lines read so far. A later block with the same name replaces the earlier one.
				while(!line.contains("</@"+ content_name + ">"))
				{
						definitionContent.add(line); //Save the content definition lines
						lineindex++;
						if(lineindex == contentListSize)
						{
							//sys.out for debugging only, replace this with log info
							System.out.println("the length of the list is exceeded, infinit loop while "
									+ " getting content definitions. the actual content name is "+content_name);
							break;
						}
						line = content.get(lineindex);
				}
				// save the content definition with its name
				mapContentDefContentRep.put(content_name, definitionContent);
			}
		}
		
		return mapContentDefContentRep;
	}
	
	private List<String> combineMergeContents(String contReplacementName, List<Map<String, List<String>>> list)
	{
		List<String> listToReturn = new ArrayList<String>();
		// Every "$" and the reverse word are stripped before StaticFunctions.extractWord gives the
		// block name to look up.
		contReplacementName = contReplacementName.replace(REVERSE_ORDER, "");
		contReplacementName = contReplacementName.replace("$", "");
		contReplacementName = StaticFunctions.extractWord(contReplacementName);
		for(Map<String, List<String>> map : list)
		{
			// Sources lacking the name add nothing, so a name absent everywhere yields an empty
			// list, never null.
			List<String> contents = map.get(contReplacementName);
			if(contents != null)
			{
				listToReturn.addAll(contents);
			}
		}
		return listToReturn;
	}
}
