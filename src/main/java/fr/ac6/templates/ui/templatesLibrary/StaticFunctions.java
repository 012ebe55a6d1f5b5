package fr.ac6.templates.ui.templatesLibrary;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Helpers shared by the template generation commands.
 */
public class StaticFunctions {

	/**
	 * Files found by doListing; the callers clear it after each search.
	 */
	public static List<File> doListingFiles = new ArrayList<File>();

	/**
	 * @return the first word ("\\w+") of the line, null when there is none
	 */
	public static String extractWord(String line) {
		// Word characters are letters, digits and underscore, so "$if count" gives "if".
		Matcher m = Pattern.compile("\\w+").matcher(line);
		return m.find() ? m.group() : null;
	}

	/**
	 * @return how many times the character occurs in the line
	 */
	public static int findNbreOfSpecialChar(char character, String line) {
		int nbr = 0;
		// Each search restarts one past the last hit, so "@name@ @count@" and '@' give 4.
		for (int index = line.indexOf(character); index >= 0; index = line.indexOf(character, index + 1)) {
			nbr++;
		}
		return nbr;
	}

	/**
	 * Adds every file below the folder, recursively, to doListingFiles.
	 * 
	 * @return doListingFiles
	 */
	public static List<File> doListing(File folder) {
		// listFiles gives null for a non-folder or on an I/O error, and then nothing is added.
		// Hits accumulate across calls until a caller clears the list.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					doListing(file);
				} else {
					doListingFiles.add(file);
				}
			}
		}
		return doListingFiles;
	}

	/**
	 * @return the path of the folder inside the location
	 */
	public static Path getFilePath(String location, String folder) {
		return Paths.get(location, folder);
	}

	/**
	 * @return the platform project of the workspace
	 */
	public static IProject getPlatform() {
		// Resolved by name alone; the project is the one named "platform" in the current
		// workspace.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(StaticConstants.PLATFORM_PROJECT_NAME);
	}
}
