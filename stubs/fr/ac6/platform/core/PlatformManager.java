/*
 * Stand-in for the platform plug-in that owns the platform project: the platform's environment
 * is the process's environment, so TARGET_SYSROOT_LOC set before the start names the target
 * sysroot.
 */
package fr.ac6.platform.core;

import java.util.Map;

import org.eclipse.core.resources.IProject;

public class PlatformManager {

	public static Map<String, String> getPlatformEnvp(IProject platform) {
		return System.getenv();
	}
}
