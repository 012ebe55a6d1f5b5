/*
 * Stand-in for the Eclipse workspace (org.eclipse.core.resources), which runs only inside a
 * running Eclipse: a resource is a folder of this machine. Only what the engine calls is here.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IResource {

	int DEPTH_INFINITE = 2;

	IPath getLocation();

	void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException;
}
