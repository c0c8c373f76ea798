/*
 * Tests the compressJS goal by setting its private fields through reflection on a goal rooted in a
 * temporary folder, then running execute and checking either an expected build file or the start
 * of the thrown MojoExecutionException message.
 */
package norvoto.plugin.webpd_maven_plugin;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class compressJSTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call builds a fresh goal whose base directory is this test's own temporary folder.
	 */
	private compressJS goal(String mode) throws Exception {
		compressJS goal = new compressJS();
		set(goal, "compressionMode", mode);
		set(goal, "baseDir", folder.getRoot());
		return goal;
	}

	/**
	 * A misspelled field name throws NoSuchFieldException and fails the test.
	 */
	private static void set(compressJS goal, String name, Object value) throws Exception {
		Field field = compressJS.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(goal, value);
	}

	@Test
	public void buildsTheAppFiles() throws Exception {
		folder.newFile("app.json");
		folder.newFolder("app");
		folder.newFile("app/a.js");
		goal("production").execute();
		assertTrue(new File(folder.getRoot(), "build/production/app.js").exists());
	}

	/**
	 * JUnit fails the test after 60 seconds, so a blocked run cannot hang.
	 */
	@Test(timeout = 60000)
	public void failsOnAnErrorLineOrExitCode() throws Exception {
		// Before app.json exists, the expected message names the command run and an [ERROR] line.
		assertFails("development", "Error in js compression: Failed to execute the command: cmd /c sencha app build development due to the following error(s): [ERROR]");
		folder.newFile("app.json");
		// An unknown mode, named at a length that overfills the error pipe
		assertFails(new String(new char[70000]).replace('\0', 'x'), "Error in js compression: Command exit with an error code 1");
	}

	/**
	 * Only the message prefix is compared; a run that doesn't throw fails with the mode as
	 * message.
	 */
	private void assertFails(String mode, String message) throws Exception {
		try {
			goal(mode).execute();
			fail(mode);
		} catch (MojoExecutionException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}
}
