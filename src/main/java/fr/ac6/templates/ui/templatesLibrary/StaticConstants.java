package fr.ac6.templates.ui.templatesLibrary;

/**
 * Folders and project names where the templates are looked up.
 */
public class StaticConstants {

	// appended to the target sysroot location
	public static final String ETC_TEMPLATES_FOLDER = "/etc/templates";
	// appended to the platform project location
	public static final String PLATFORM_TEMPLATE_FOLDER = "/templates";
	// folder inside the resources location
	public static final String TEMPLATE_FOLDER = "templates";
	// name of the platform project in the workspace
	public static final String PLATFORM_PROJECT_NAME = "platform";
}
