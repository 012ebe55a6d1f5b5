package fr.ac6.templates.example;

import fr.ac6.templates.generation.Commands.TemplatesGenrationCommands;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Does the wizard's part: fills the parameter values and instantiates the templates into a project
 * folder. Arguments: the project folder, then the template files; with none, the shipped example.
 */
public class GenerateExample {

	/**
	 * @return the wizard's sample answers, keyed as the engine reads them
	 */
	public static LinkedHashMap<String, Object> sampleData() {
		LinkedHashMap<String, Object> allData = new LinkedHashMap<String, Object>();
		// Keys wrap each name as "@name:". The tests expect these values: count 3, mode fast,
		// enabled true, flag false, alpha with size 1 and beta with size 5. Numbers are stored as
		// strings.
		allData.put("@name:", "demo");
		allData.put("@count:", "3");
		allData.put("@enabled:", "true");
		allData.put("@flag:", "false");
		allData.put("@mode:", "fast");
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		items.add(Map.of("@item:", "alpha", "@size:", "1"));
		items.add(Map.of("@item:", "beta", "@size:", "5"));
		allData.put("@items:", items);
		return allData;
	}

	public static void main(String[] args) throws Exception {
		List<Path> templates = new ArrayList<Path>();
		File projectFolder = new File("target/example-workspace/demo");
		if (args.length > 0) {
			projectFolder = new File(args[0]);
			for (int index = 1; index < args.length; index++) {
				templates.add(Paths.get(args[index]));
			}
		} else {
			// Sorted so templates run in file-name order, because merge blocks are applied in
			// template order.
			templates = Files.list(Paths.get("example/templates")).sorted().collect(Collectors.toList());
		}
		// Made absolute so getParent is not null when a bare name like "demo" is given.
		// setProperty would throw on a null value.
		projectFolder = projectFolder.getAbsoluteFile();
		projectFolder.mkdirs();
		// the workspace holds the project, as Eclipse's -data would set it
		System.setProperty("osgi.instance.area", projectFolder.getParent());

		// The resources location is relative to the working directory, so run from the project
		// root.
		new TemplatesGenrationCommands(sampleData()).instantiateTemplates(templates, projectFolder, "example/resources");
		System.out.println(projectFolder);
	}
}
