/*
 * Runs full templates through the generator into a temporary workspace and reads the project files
 * back. new_file blocks become filtered, substituted files, merge_file blocks fill placeholder
 * lines, and expand_file copies a template chosen by lookup order. generate creates the project
 * folder and points the workspace there, so each test calls it before reading.
 */
package fr.ac6.templates.generation.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.templates.example.GenerateExample;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplatesGenrationCommandsTest {

	@TempDir
	Path workspace;

	/**
	 * Writes the templates and instantiates them, as the wizard does, into the project
	 * <workspace>/demo with <workspace>/resources as the resources location.
	 */
	private void generate(String... templates) throws Exception {
		// Templates are written as t0.tpl, t1.tpl and so on and passed in argument order, which
		// the merge test relies on.
		List<Path> paths = new ArrayList<Path>();
		for (int index = 0; index < templates.length; index++) {
			paths.add(Files.writeString(workspace.resolve("t" + index + ".tpl"), templates[index]));
		}
		File project = workspace.resolve("demo").toFile();
		project.mkdirs();
		// The workspace stub reads this property, so the platform project resolves to
		// <workspace>/platform; as a JVM-wide setting, each call sets it again.
		System.setProperty("osgi.instance.area", workspace.toString());
		new TemplatesGenrationCommands(GenerateExample.sampleData()).instantiateTemplates(paths, project,
				workspace.resolve("resources").toString());
	}

	private String read(String name) throws Exception {
		return Files.readString(workspace.resolve("demo").resolve(name));
	}

	private void write(Path file, String content) throws Exception {
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
	}

	@Test
	void newFileBlockBecomesAFilteredAndSubstitutedProjectFile() throws Exception {
		generate("""
				<new_file "@name@.c">
				/* @name@ */
				$if enabled
				on @NAME@
				$else
				off
				$endif
				$foreach items
				@item@();
				$endforeach
				</new_file>
				""");
		// enabled is true, so only on DEMO stays, with the name upper-cased; the directive lines
		// and the block tags do not reach the file.
		assertEquals("/* demo */\non DEMO\nalpha();\nbeta();\n", read("demo.c"));
	}

	@Test
	void mergeBlocksReplaceTheirContentLineInTemplateOrderOrReversed() throws Exception {
		generate("""
				<new_file "@name@.c">
				$includes
				int main; // é
				$decls reversed
				</new_file>
				<merge_file "@name@.c">
				<@includes>
				#include "a.h"
				</@includes>
				<@decls>
				int a;
				</@decls>
				</merge_file>
				""", """
				<merge_file "@name@.c">
				<@includes>
				#include "@name@.h"
				</@includes>
				<@decls>
				int b;
				</@decls>
				</merge_file>
				""");
		// includes are filled in template order, a.h then demo.h; decls reversed gives b before a;
		// the accented comment survives unchanged.
		assertEquals("#include \"a.h\"\n#include \"demo.h\"\nint main; // é\nint b;\nint a;\n", read("demo.c"));
	}

	@Test
	void expandFileComesFromTheSysrootThenThePlatformThenTheResources() throws Exception {
		// TARGET_SYSROOT_LOC is set for the tests in pom.xml
		write(Paths.get(System.getenv("TARGET_SYSROOT_LOC"), "etc/templates/sub/a.tpl"), "sysroot é\n");
		Path platformTemplates = workspace.resolve("platform/templates");
		write(platformTemplates.resolve("a.tpl"), "platform\n");
		write(platformTemplates.resolve("b.tpl"), "platform @name@\n");
		write(workspace.resolve("resources/templates/a.tpl"), "resources\n");
		write(workspace.resolve("resources/templates/b.tpl"), "resources\n");
		write(workspace.resolve("resources/templates/c.tpl"), "C:\\\\@name@\\x\n");

		generate("""
				<expand_file "a.tpl" "include/@name@_a.h">
				<expand_file "b.tpl" "include/@name@_b.h">
				<expand_file "c.tpl" "templates/@name@.txt">
				""");
		// a.tpl exists in all three places and the sysroot copy wins; b.tpl falls back to the
		// platform copy, with @name@ substituted.
		assertEquals("sysroot é\n", read("include/demo_a.h"));
		assertEquals("platform demo\n", read("include/demo_b.h"));
		// c.tpl is only in the resources; a backslash pair collapses to one and \x loses its
		// backslash, giving C:\demox.
		assertEquals("C:\\demox\n", read("templates/demo.txt"));
		// A file generated under templates/ also gets a relative symbolic link in the platform
		// templates folder that reads the same text.
		Path link = platformTemplates.resolve("demo.txt");
		assertTrue(Files.isSymbolicLink(link));
		assertFalse(Files.readSymbolicLink(link).isAbsolute());
		assertEquals("C:\\demox\n", Files.readString(link));
	}

	@Test
	void eachBlockOfATemplateGivesItsOwnFileEvenWithoutAParameter() throws Exception {
		generate("""
				<new_file "@name@_a.txt">
				A @name@
				</new_file>
				<new_file "@name@_b.txt">
				B @name@
				$parts
				</new_file>
				<merge_file "@name@_b.txt">
				<@parts>
				p1
				</@parts>
				</merge_file>
				<merge_file "@name@_b.txt">
				<@parts>
				p2
				</@parts>
				</merge_file>
				<new_file "Makefile">
				all: @name@
				</new_file>
				""");
		assertEquals("A demo\n", read("demo_a.txt"));
		// The two merge blocks add p1 then p2 at $parts, and a file name with no parameter,
		// Makefile, is still produced.
		assertEquals("B demo\np1\np2\n", read("demo_b.txt"));
		assertEquals("all: demo\n", read("Makefile"));
	}
}
