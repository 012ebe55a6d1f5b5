/*
 * Turns template source files into files in a project directory. extractCommandsContent reads each
 * source line by line and acts on three tags. An expand_file tag is handed straight to
 * ExpandTemplateContent. The bodies of new_file and merge_file blocks are filtered through
 * FilterFileContentWhithControlCommands, have their "@...@" parameters replaced, and are stored
 * under their target name. instantiateTemplates runs extraction, then createFile, then
 * MergeTemplateContent, and the parameter map is shared with the replace, filter and expand
 * helpers.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public class TemplatesGenrationCommands {

	private ReplaceParametersValuesOfEachLine replaceCommand;
	private FilterFileContentWhithControlCommands filterContent;
	private MergeTemplateContent mergeContent;
	private ExpandTemplateContent expand;
	/**
	 * Parameter values keyed by "@..." identifiers; file names and line text are resolved against
	 * it, and the values are cast to String.
	 */
	private LinkedHashMap<String, Object> allData;

	public TemplatesGenrationCommands(LinkedHashMap<String, Object> allData) {
		replaceCommand = new ReplaceParametersValuesOfEachLine(allData);
		filterContent = new FilterFileContentWhithControlCommands(allData);
		mergeContent = new MergeTemplateContent();
		expand = new ExpandTemplateContent(allData);
		this.allData = allData;
	}

	/**
	 * mergeFile is handed the files that createFile has just written, so the two steps must stay
	 * in this order.
	 */
	public void instantiateTemplates(List<Path> sourcefilesPaths, File projectFile, String templatesLocation) throws IOException, CoreException {
		// List of All Contents (New_file contents + merge_file contents)
		List<List<Map<String, List<String>>>> allContents = extractCommandsContent(sourcefilesPaths, projectFile, templatesLocation);// All generated
																												// files contents (Type Map)
		List<File> listOfCreatedFiles = createFile(allContents, projectFile); // Create by content all files (type
																	// File)(Contained in the new_file tag)
		// (merge each merged_file with it's compatible file created by the
		// 'listOfCreatedfFiles')
		mergeContent.mergeFile(allContents, listOfCreatedFiles);
	}

	/**
	 * @return all contents of templates processed
	 */
	@SuppressWarnings("deprecation")
	public List<List<Map<String, List<String>>>> extractCommandsContent(List<Path> sourcefilesPaths,
			File projectFile, String templatesLocation) throws IOException, CoreException {

		// The result always holds two lists: index 0 has the new_file maps and index 1 has the
		// merge_file maps, and createFile reads index 0. Each map holds one target name and its
		// processed lines.
		List<List<Map<String, List<String>>>> allContents = new ArrayList<List<Map<String, List<String>>>>();
		List<Map<String, List<String>>> newFilesContentsList = new ArrayList<Map<String, List<String>>>();
		List<Map<String, List<String>>> mergeFilesContentsList = new ArrayList<Map<String, List<String>>>();
		String line = null;
		String fileName = null;
		String newFileName = null;
		String mergeFileName = null;
		String expandFileName = null;
		String generationCommand = null;
		String sourceExpandFileName = null;
		for (Path path : sourcefilesPaths) {
			BufferedReader reader = new BufferedReader(new FileReader(path.toString(), StandardCharsets.UTF_8));
			line = reader.readLine();
			while (line != null) {
				if (line.contains("<expand_file")) {// extract files names from expend_file command
					generationCommand = "expand_file";
					sourceExpandFileName = extractFileNameBetweenQuotes(line);
					// The first quoted name is the template to expand; removing it from the line
					// lets the same quote search then find the second quoted name, the target.
					line = line.replace("\"" + sourceExpandFileName + "\"", "");
					expandFileName = extractFileNameBetweenQuotes(line);
					expandFileName = findParameterValueFromAllParams(expandFileName);// replace @param@ in the name by its value
					expand.expendTemplate(sourceExpandFileName,expandFileName,projectFile,templatesLocation); // create the expanded file
				}

				if (line.contains("<new_file") || line.contains("<merge_file")) { // extract files names
					// each block gets its own content and map
					LinkedList<String> newFileContent = new LinkedList<String>();
					LinkedList<String> mergeFileContent = new LinkedList<String>();

					Map<String, List<String>> mapMergeFileAndContent = new HashMap<String, List<String>>();
					Map<String, List<String>> mapNewFilesAndContents = new HashMap<String, List<String>>();

					// Only the first "@...@" in the name is substituted. A key matches when,
					// lowercased, stripped of '@' and ':' and passed through extractWord, it
					// equals the text between the signs as written. If no key matches, the name
					// keeps its "@...@" text.
					if (line.contains("\"")) {
						int indexFirstQuote = line.indexOf("\"");
						int indexLastQuote = line.indexOf("\"", indexFirstQuote + 1);
						fileName = line.substring(indexFirstQuote + 1, indexLastQuote);
						if (fileName.contains("@")) {
							String enteredUserValue = null;
							int indexOfFirstSign = fileName.indexOf("@");
							int indexOfSecondSign = fileName.indexOf("@", indexOfFirstSign + 1);
							String defValOfNameFileToReplace = fileName.substring(indexOfFirstSign, indexOfSecondSign + 1);
							String defValOfNameFileToCompare = fileName.substring(indexOfFirstSign + 1, indexOfSecondSign);

							for (String key : allData.keySet()) {
								if (key != null) {
									String managedKey = key.toLowerCase();
									managedKey = managedKey.replace("@", "");
									managedKey = managedKey.replace(":", "");
									managedKey = StaticFunctions.extractWord(managedKey);
									if (managedKey.equals(defValOfNameFileToCompare)) {
										enteredUserValue = (String) allData.get(key);
										fileName = fileName.replace(defValOfNameFileToReplace, enteredUserValue);
										break;
									}
								}
							}
						}
					}
					if (line.contains("new_file")) {
						generationCommand = "new_file";
						newFileName = fileName;
					}
					if (line.contains("merge_file")) {
						generationCommand = "merge_file";
						mergeFileName = fileName;
					}
					// This read moves past the opening tag, so the body starts on the next line;
					// the closing-tag line is later skipped by the read at the end of the outer
					// loop.
					line = reader.readLine();
					if (generationCommand.equals("new_file")) {
						// Body lines are collected up to the closing tag, which must appear later
						// in the same source; the tag line itself is not stored.
						while (!line.contains("</new_file>")) {// extract new_file content
							newFileContent.add(line);
							line = reader.readLine();
						}
						List<String> filteredNewFileContent = new ArrayList<String>();
						// Control commands are filtered on the whole block before parameters are
						// replaced line by line, so the filter sees the raw "@...@" text.
						newFileContent = filterContent.filterContents(newFileContent);
						for (String filteredLine : newFileContent) {
							// replace @..@ by the correspond value in allData map @..@:
							String newLine = replaceCommand.replaceParametersValuesOfEachLine(allData, filteredLine);
							filteredNewFileContent.add(newLine);
						}
						// Each block gets its own map, so two blocks with the same target name
						// become two list entries.
						mapNewFilesAndContents.put(newFileName, filteredNewFileContent); // add file name and file
																			// content to
																			// map
						newFilesContentsList.add(mapNewFilesAndContents); // add map of (filename , content) to the
																			// list of all newfilescontent
					}
					if (generationCommand.equals("merge_file")) {
						// The counter only prints a warning every 10000 lines; it does not end the
						// loop.
						int counter = 0;
						while (!line.contains("</merge_file>")) {// extract merge_file content
							mergeFileContent.add(line);
							line = reader.readLine();
							counter ++;
							if(counter == 10000) {
								System.out.println("infinit loop probably caused </merge_file> missing");
								counter = 0;
							}
						}
						List<String> filteredMergeContent = new ArrayList<String>();
						mergeFileContent = filterContent.filterContents(mergeFileContent);
						for (String filteredLine : mergeFileContent) {
							// replace @..@ by the correspond value in allData map @..@:
							String newLine = replaceCommand.replaceParametersValuesOfEachLine(allData, filteredLine);
							filteredMergeContent.add(newLine);
						}
						mapMergeFileAndContent.put(mergeFileName, filteredMergeContent); // add merged file name and
																			// file content to
																			// map
						mergeFilesContentsList.add(mapMergeFileAndContent);// add map of (filename , content) to the
																			// list of all mergefilescontent
					}
				}
				// Moves past the closing tag of a block, or past any line that opened no block.
				line = reader.readLine();
			}
			reader.close();
		}
		allContents.add(newFilesContentsList);
		allContents.add(mergeFilesContentsList);
		return allContents;
	}

	/**
	 * Create new file and it's content
	 */
	public List<File> createFile(List<List<Map<String, List<String>>>> allContents, File projectFile)
			throws IOException {
		List<File> filesToCreate = new ArrayList<File>();
		List<Map<String, List<String>>> newFileList = allContents.get(0);
		File destinationFile = null;
		// Each target is written relative to projectFile in UTF-8. Files.write replaces an
		// existing file and fails if the parent directory does not exist. The returned files
		// follow the order of the new_file list.
		for (int listIndex = 0; listIndex < newFileList.size(); listIndex++) {
			Map<String, List<String>> newFileMap = newFileList.get(listIndex); // contains value and key
			String FileNameToCreate = null;
			// When a map holds several names, only the last non-null key in HashMap order is
			// written.
			for (String key : newFileMap.keySet()) {
				if (key != null) {
					FileNameToCreate = key;
				}
			}
			List<String> newFileContent = newFileMap.get(FileNameToCreate);
			destinationFile = new File(projectFile, FileNameToCreate);
			Files.write(destinationFile.toPath(), newFileContent, StandardCharsets.UTF_8);
			filesToCreate.add(destinationFile);
		}
		return filesToCreate;
	}

	/**
	 * Returns the text between the first two double quotes, e.g. <new_file "a.c"> gives a.c, or
	 * null when the line has no quote.
	 */
	private String extractFileNameBetweenQuotes(String line) {
		String sourceFileName = null;
		if (line.contains("\"")) {
			int indexFirstSign = line.indexOf('\"', 0);
			int indexSecondSign = line.indexOf("\"", indexFirstSign + 1);
			sourceFileName = line.substring(indexFirstSign + 1, indexSecondSign);
		}
		return sourceFileName;
	}

	/**
	 * @param name
	 * @return the name with its @..@ parameter replaced by the parameter value
	 */
	private String findParameterValueFromAllParams(String name) {
		String paramValue = null;
		String idWithoutColon = null;
		String idWithColon = null;
		String stringToReplace = null;
		// For "@out@.c", the span "@out@" is replaced and the keys "@out" and then "@out:" are
		// looked up, so keys carry the leading '@' only. A value must exist under one of them,
		// because String.replace rejects a null replacement.
		if (name.contains("@")) {
			int indexFirstSign = name.indexOf('@', 0);
			int indexLastSign = name.indexOf("@", indexFirstSign + 1);
			stringToReplace = name.substring(indexFirstSign, indexLastSign + 1);
			idWithoutColon = name.substring(indexFirstSign, indexLastSign);
			idWithColon = name.substring(indexFirstSign, indexLastSign) + ":";

			if (allData.containsKey(idWithoutColon)) {
				paramValue = (String) allData.get(idWithoutColon);
			} else {
				if (allData.containsKey(idWithColon)) {
					paramValue = (String) allData.get(idWithColon);
				}
			}
			name = name.replace(stringToReplace, paramValue);
		}
		return name;
	}

}
