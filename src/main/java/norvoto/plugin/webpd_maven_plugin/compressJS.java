/*
 * Runs a Sencha app build in the project base directory as a Maven goal, logging the tool's
 * standard output and collecting its standard error on a second thread. The goal fails on the
 * first output line containing ERROR or on a nonzero exit code.
 */
package norvoto.plugin.webpd_maven_plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;

/**
 * Goal which compresses the JS files by running a Sencha app build.
 * @goal compressJS
 * @requiresDependencyResolution
 * @phase process-classes
 */

public class compressJS extends AbstractMojo
{    	
	/**
	 * @parameter default-value="development"
	 * @required
	 */
	private String compressionMode;
	
	/**
	* @parameter default-value="${basedir}"
	* @required
	* To specify Basedir
	*/
	private File baseDir;
	
	public void execute() throws MojoExecutionException
    {
		Process child = null;
		try {
			// The mode is appended as the build argument, so the default gives "cmd /c sencha app
			// build development".
			String command = "cmd /c sencha app build " + compressionMode;			
			child = Runtime.getRuntime().exec(command, null, baseDir);	
			// Standard error is read alongside, so a full pipe cannot stall the child.
			BufferedReader error= new BufferedReader(new InputStreamReader(child.getErrorStream()));
			// errors.get() blocks until the error stream closes and then returns every collected
			// line.
			FutureTask<List<String>> errors = new FutureTask<>(() -> error.lines().collect(Collectors.toList()));
			new Thread(errors).start();
			BufferedReader input = new BufferedReader(new InputStreamReader(child.getInputStream()));
			String line = null;
			while ( (line = input.readLine()) != null) {				
				// Matching is case-sensitive, and reading stops at the first match; the catch
				// below wraps this exception again.
				if (line.contains("ERROR")) {
					throw new MojoExecutionException("Failed to execute the command: " +  command + " due to the following error(s): " + line);
				} else {
					getLog().info(line);
				}
	        }
			int exitVal = child.waitFor();
	        if (exitVal != 0){
	        	getLog().error("Failed to execute the following command: " +  command + " due to the following error(s):");
				for (String errorLine : errors.get()) {
					getLog().error(errorLine);
				}		
				throw new MojoExecutionException("Command exit with an error code "+exitVal);
	        }
	        
		} catch (Exception exce) {
			throw new MojoExecutionException("Error in js compression: " + exce.getMessage());
		} finally {
			// Also ends a child still running when reading stopped early.
			if (child != null) child.destroy();
		}		
		getLog().info("JS compressed successfully.");
    }
}
