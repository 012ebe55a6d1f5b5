package fr.ac6.templates.generation.Commands;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.templates.ui.templatesLibrary.StaticConstants;
import fr.ac6.templates.ui.templatesLibrary.StaticFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ExpandTemplateContent {
	
	private LinkedHashMap<String, Object> allData;
	private FilterFileContentWhithControlCommands filterContent;

	public ExpandTemplateContent(LinkedHashMap<String, Object> allData) {
		this.filterContent = new FilterFileContentWhithControlCommands(allData);
		this.allData = allData;
	}
	/**
	 * Expend the content of a template file into a destination file.
	 *
	 * @param sourceFileName
	 *            : name of the template file used as the design model of the
	 *            generated file
	 *
	 * @param destinationFileName
	 *            : path of the generated file, relative to the project
	 * 
	 * @param project
	 *            : folder of the project where the file is generated
	 * 
	 * @param resourcesLocation
	 *            : location of the resources used when the template is not found
	 *            in the platform
	 * @throws CoreException
	 * @throws IOException
	 */
	public void expendTemplate(String sourceFileName,String destinationFileName,File project, String resourcesLocation) throws IOException, CoreException {
		ReplaceParametersValuesOfEachLine findReplaceValue = new ReplaceParametersValuesOfEachLine(allData);

		LinkedList<String> sourceFileContents = new LinkedList<>();
		LinkedList<String> SourceFileContentLinkedList = new LinkedList<>();
		File destinationFile = null;
		Path sourcePath = null;
		String line = null;

		/**
		 * If file path is not null
		 */
		if (destinationFileName != null) {
			String projectPath = project.toPath().toString();
			String projPath = projectPath + File.separator + destinationFileName;
			projPath = projPath.replace('/', File.separatorChar);
			destinationFile = new File(projPath);

			destinationFile.getParentFile().mkdirs();
			destinationFile.createNewFile();
			
			if(destinationFileName.contains("templates")) {

				/**
				 * get paltform project object
				 */
				IProject platform = StaticFunctions.getPlatform();

				/**
				 * get platform path 
				 */
				IPath platformPath = platform.getLocation();

				/**
				 * get app file symlinc path
				 */
				String symLink = platformPath.toString()+File.separatorChar+destinationFileName;

				Path symLinkPath = Paths.get(symLink);

				Path targetPath = destinationFile.toPath();

				
				deleteIfExists(symLink,symLinkPath); 

				Path relativeSrc=symLinkPath.getParent().relativize(targetPath);

				symLinkPath.getParent().toFile().mkdirs();

				Files.createSymbolicLink(symLinkPath, relativeSrc);
				
				platform.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

			}

		}
		if (sourceFileName != null) {
			sourcePath = getSourceFilePath(resourcesLocation,sourceFileName);
		}
		if (sourcePath == null) {
			throw new FileNotFoundException("template " + sourceFileName + " not found");
		}
		
		/**
		 * read the source design model of the target file to read its lines.
		 */
		final BufferedReader reader = new BufferedReader(new FileReader(sourcePath.toString(), StandardCharsets.UTF_8));

		for (line = reader.readLine(); line != null; line = reader.readLine()) {
			sourceFileContents.add(line);
		}
		reader.close();

		/**
		 *
		 * Filter file's content :
		 * 
		 */
		LinkedList<String> filteredFileContent = filterContent.filterContents(sourceFileContents);
		String newLine = null;
		/**
		 *
		 * Find parameter values : to find parameter value and replace in in each line,
		 * only expressions with the mentionned parameter names should be found in the
		 * string
		 */

		for (String filteredLine : filteredFileContent) {
			newLine = findReplaceValue.replaceParametersValuesOfEachLine(allData, filteredLine);
			SourceFileContentLinkedList.add(newLine);
		}

		SourceFileContentLinkedList = manageBackSlashes(SourceFileContentLinkedList);

		/**
		 * write new file with its content having replaced parameters.
		 */
		Files.write(destinationFile.toPath(), SourceFileContentLinkedList, StandardCharsets.UTF_8);
	}
	
	/**
	 * Get the path of the template file, searched first in the etc/templates folder
	 * of the target sysroot, then in the platform templates folder and finally in
	 * the resources location.
	 * 
	 * @throws IOException
	 */
	public Path getSourceFilePath(String resourcesLocation,String sourceFileName) throws IOException {
		Path sourcePath = null;
		boolean fileFound = false;
		IProject platformProject = StaticFunctions.getPlatform();
		Map<String, String> vars = PlatformManager.getPlatformEnvp(platformProject);
		String platformLocation = platformProject.getLocation().toOSString();
		String stringPathOfTargetSysroot = vars.get("TARGET_SYSROOT_LOC");
		String etcTemplatesLocation = stringPathOfTargetSysroot + StaticConstants.ETC_TEMPLATES_FOLDER;
		String platformTemplatesLocation = platformLocation + StaticConstants.PLATFORM_TEMPLATE_FOLDER;
		
		Path etcTemplateFolderPath = Paths.get(etcTemplatesLocation);
		Path platformTemplatesPath = Paths.get(platformTemplatesLocation);

		
		/**
		 *  check if the file exist in the etc/templates folder of the TARGET_SYSROOT_LOC
		 */
		if (Files.exists(etcTemplateFolderPath)) {
			String name = sourceFileName;

			if (name.contains("/")) {
				int separatorIndex = name.lastIndexOf("/", name.length());

				name = name.substring(separatorIndex + 1, name.length());
			}

			if (!fileFound) {
				sourcePath = findFilePath(etcTemplatesLocation, name);
				if (sourcePath != null) {
					fileFound = true;
				}
				StaticFunctions.doListingFiles.clear();
			}
		}
		
		/**
		 *  check if the file exist in the platform templates folder.
		 */
		if (Files.exists(platformTemplatesPath)) {
			String name = sourceFileName;

			if (name.contains("/")) {
				int separatorIndex = name.lastIndexOf("/", name.length());

				name = name.substring(separatorIndex + 1, name.length());
			}

			if (!fileFound) {
				sourcePath = findFilePath(platformTemplatesLocation, name);
				if (sourcePath != null) {
					fileFound = true;
				}
				StaticFunctions.doListingFiles.clear();
			}
		}
 
		if (!fileFound) {
			String name = sourceFileName;

			if (name.contains("/")) {
				int separatorIndex = name.lastIndexOf("/", name.length());
				name = name.substring(separatorIndex + 1, name.length());
			}
			Path sourceFilePath = StaticFunctions.getFilePath(resourcesLocation, StaticConstants.TEMPLATE_FOLDER);
			sourcePath = findFilePath(sourceFilePath.toString(), name);
			StaticFunctions.doListingFiles.clear();
		}
		return sourcePath;
	}

	/**
	 * Delete the file if it exists, then delete the link through the Files API,
	 * ignoring any failure.
	 */
	private static void deleteIfExists(String link, Path linkPath) {

		File file = new File(link);
		if (file.exists()) {
			file.delete();
		}
		try {
			Files.delete(linkPath);
		} catch (IOException e) {

		}
	}
	
	
	/**
	 * For each line containing backslashes : a pair of successive backslashes is
	 * reduced to one backslash, and a single backslash is removed.
	 * 
	 * @return the list of lines with their backslashes managed
	 */
	public LinkedList<String> manageBackSlashes(LinkedList<String> list) {
		LinkedList<String> listToReturn = new LinkedList<String>();
		String line = null;
		
		ListIterator<String> li = list.listIterator();
		
		while (li.hasNext()) {
			line = li.next();
			if (line.contains("\\")) {
				char nextCharacter = '\u0000';
				for (int lineCharIndex = 0; lineCharIndex < line.length(); lineCharIndex++) {
					char character = line.charAt(lineCharIndex);
					if (lineCharIndex < line.length()) {
						if (lineCharIndex != line.length() - 1) {
							nextCharacter = line.charAt(lineCharIndex + 1);
						}
						if ((Character.toString(character).equals("\\")) && (Character.toString(nextCharacter).equals("\\"))
								&& !(lineCharIndex == line.length() - 1)) {
							StringBuilder newLine = new StringBuilder(line);
							newLine.deleteCharAt(lineCharIndex + 1);
							line = newLine.toString();
						} else if (Character.toString(character).equals("\\")) {
							StringBuilder newLine = new StringBuilder(line);
							newLine.deleteCharAt(lineCharIndex);
							line = newLine.toString();
						}
					}
				}
			}
			listToReturn.add(line);
		}
		return listToReturn;
	}
	
	
	private Path findFilePath(String sourceFilePlatformTemplatesLocation, String sourceFileName) {
		Path sourceFilePath = null;

		/**
		 * Get the path of the templates folder of the platform and find file path of
		 * the interested template.
		 */
		Path pathOfPlatformTemplates = Paths.get(sourceFilePlatformTemplatesLocation);
		File platformTemplateFolder = pathOfPlatformTemplates.toFile();

		/**
		 * list of all files that exist in the target templates location of the
		 * platform
		 */
		List<File> listOfFiles = StaticFunctions.doListing(platformTemplateFolder);

		for (File file : listOfFiles) {
			String fileName = file.getName();
			if (fileName.equals(sourceFileName)) {
				sourceFilePath = file.toPath();
				break;
			}
		}
		return sourceFilePath;
	}
}
