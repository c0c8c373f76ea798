package norvoto.plugin.webpd_maven_plugin;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class compressJSTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private compressJS goal(String mode) throws Exception {
		compressJS goal = new compressJS();
		set(goal, "compressionMode", mode);
		set(goal, "baseDir", folder.getRoot());
		return goal;
	}

	private static void set(compressJS goal, String name, Object value) throws Exception {
		Field field = compressJS.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(goal, value);
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void buildsTheAppFiles() throws Exception {
		write("app.json", "{}");
		folder.newFolder("app");
		write("app/a.js", "var a = 1;\n\n    a++;\n");
		write("app/b.js", "  var b = 2;\n");
		goal("production").execute();
		assertEquals("var a = 1;\na++;\nvar b = 2;\n", new String(Files.readAllBytes(
				new File(folder.getRoot(), "build/production/app.js").toPath()), "UTF-8"));
	}

	@Test
	public void failsOnAnErrorLineOrExitCode() throws Exception {
		assertFails("development", "Error in js compression: Failed to execute the command: cmd /c sencha app build development due to the following error(s): [ERROR]");
		write("app.json", "{}");
		assertFails("prod", "Error in js compression: Command exit with an error code 1");
	}

	private void assertFails(String mode, String message) throws Exception {
		try {
			goal(mode).execute();
			fail(mode);
		} catch (MojoExecutionException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}
}
