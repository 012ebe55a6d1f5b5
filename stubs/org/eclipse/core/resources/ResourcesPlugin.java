/*
 * Stand-in for the Eclipse workspace (org.eclipse.core.resources), which runs only inside a
 * running Eclipse. The workspace is a folder of this machine: the system property
 * osgi.instance.area (what Eclipse's -data sets), else the working directory. A project's
 * location is <workspace>/<name>; refreshing it has nothing to do, since no resource tree is
 * kept beside the file system.
 */
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class ResourcesPlugin {

	public static IWorkspace getWorkspace() {
		File workspace = new File(System.getProperty("osgi.instance.area", System.getProperty("user.dir")));
		return () -> name -> new IProject() {

			public IPath getLocation() {
				return IPath.fromOSString(new File(workspace, name).getAbsolutePath());
			}

			// Empty, unlike Eclipse, which resyncs resources with disk.
			public void refreshLocal(int depth, IProgressMonitor monitor) {
			}
		};
	}
}
