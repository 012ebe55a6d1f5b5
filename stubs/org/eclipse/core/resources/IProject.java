/*
 * Stand-in for the Eclipse workspace (org.eclipse.core.resources), which runs only inside a
 * running Eclipse: a project is the folder <workspace>/<name>.
 */
package org.eclipse.core.resources;

public interface IProject extends IResource {
}
