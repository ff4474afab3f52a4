/*
 * Tests PythonExecuter on the example script, which doubles its input x into result. Each test
 * gets a fresh temporary folder holding products, scratch and logs directories. Every run makes a
 * timestamped directory in scratch, with a "latest" entry pointing at the newest run. The tests
 * check the run records, lazy reuse of runs, reading parameters from the script's help, and
 * terminal mode.
 */
package org.renvivel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Made absolute once, so it does not depend on the working directory.
	 */
	static final String SCRIPT = new File("examples/double.py").getAbsolutePath();

	static Map<String, Object> x(Object value) {
		// Copied into a HashMap so the map is mutable; the singleton map alone is not.
		return new HashMap<String, Object>(Collections.singletonMap("x", value));
	}

	static double result(Map<String, Object> outputs) {
		// Read through Number, so an integer or a floating result both convert.
		return ((Number) outputs.get("result")).doubleValue();
	}

	PythonExecuter executer(String script, boolean cleanDirs, boolean terminalMode) throws Exception {
		// The cleanDirs flag is tested below: with it set, a new executer leaves only one run in
		// scratch.
		PythonExecuter executer = new PythonExecuter(dir("products"), dir("scratch"), dir("logs"), cleanDirs, terminalMode);
		executer.setScript(script);
		return executer;
	}

	String dir(String name) {
		// Creates the directory on first use. Later calls return the same path, so dir("scratch")
		// also serves for reading runs.
		File dir = new File(tmp.getRoot(), name);
		dir.mkdirs();
		return dir.getPath();
	}

	// the run directories in the scratch directory
	int runs() {
		// The "latest" entry is excluded, so only timestamped run directories are counted.
		return new File(dir("scratch")).list((d, name) -> !name.equals("latest")).length;
	}

	File pythonScript(String text) throws Exception {
		// newFile fails if script.py already exists, so a test may call this only once.
		File script = tmp.newFile("script.py");
		FileUtils.writeStringToFile(script, text, StandardCharsets.UTF_8);
		return script;
	}

	@Test
	public void executeRunsTheScriptInARunDirectory() throws Exception {
		PythonExecuter executer = executer(SCRIPT, false, false);
		// x = 3 yields 6.0, and the comparison allows no difference.
		assertEquals(6.0, result(executer.execute(x(3), true)), 0);
		File run = new File(dir("scratch"), "latest").getCanonicalFile();
		// The run directory name is a timestamp down to milliseconds.
		assertTrue(run.getName().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
		for (String name : new String[] { "input_parameters.json", "cmdline.txt", "script.cksum", "products_dir", "log_dir" })
			assertTrue(name, new File(run, name).exists());
		assertEquals("0", FileUtils.readFileToString(new File(run, "exitcode.txt"), StandardCharsets.UTF_8));
		try {
			// A non-numeric x must fail with the script's check message, not yield a result.
			executer.execute(x("abc"), true);
			fail();
		} catch (ReflexException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("x must be a number"));
		}
	}

	@Test
	public void executeLazyReusesAnEarlierRunWithTheSameScriptAndParameters() throws Exception {
		PythonExecuter executer = executer(SCRIPT, false, false);
		executer.executeLazy(x(3), true);
		// The same script and parameters reuse the first run, so scratch still holds one run.
		assertEquals(6.0, result(executer.executeLazy(x(3), true)), 0);
		assertEquals(1, runs());
		// x = 4 is new input, so a second run is made.
		assertEquals(8.0, result(executer.executeLazy(x(4), true)), 0);
		assertEquals(2, runs());
		// Appending only a comment changes the script's checksum, which is enough to force a third
		// run.
		File changed = pythonScript(FileUtils.readFileToString(new File(SCRIPT), StandardCharsets.UTF_8) + "# changed\n");
		executer.setScript(changed.getPath());
		executer.executeLazy(x(4), true);
		assertEquals(3, runs());
		// A new executer with cleanDirs set clears earlier runs, leaving just its own.
		executer(SCRIPT, true, false).executeLazy(x(4), true);
		assertEquals(1, runs());
	}

	@Test
	public void listParametersReadsTheScriptHelp() throws Exception {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("x", "input");
		expected.put("result", "output");
		// The script's help maps each parameter name to input or output.
		assertEquals(expected, executer(SCRIPT, false, false).listParameters());
		try {
			// A script that exits with status 2 and writes to stderr must raise a ReflexException
			// whose message is that stderr text.
			executer(pythonScript("import sys\nsys.stderr.write('no help')\nsys.exit(2)\n").getPath(), false, false)
					.listParameters();
			fail();
		} catch (ReflexException e) {
			assertEquals("no help", e.getMessage());
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void terminalModeRunsTheScriptInAnXterm() throws Exception {
		// The recorded command line shows that the script ran under xterm -e python, and the
		// result is the same.
		assertEquals(6.0, result(executer(SCRIPT, false, true).execute(x(3), true)), 0);
		assertTrue(FileUtils.readFileToString(new File(dir("scratch"), "latest/cmdline.txt"), StandardCharsets.UTF_8)
				.startsWith("xterm -e python "));
		TerminalPythonExecuter terminal = new TerminalPythonExecuter();
		terminal.setScript(SCRIPT);
		// The terminal executer, built without directories, must still return the doubled value.
		assertEquals(6.0, result(terminal.execute(x(3), true)), 0);
	}
}
