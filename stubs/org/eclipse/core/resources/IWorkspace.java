/*
 * Stand-in for the Eclipse workspace (org.eclipse.core.resources), which runs only inside a
 * running Eclipse.
 */
package org.eclipse.core.resources;

public interface IWorkspace {

	IWorkspaceRoot getRoot();
}
