/*
 * Runs actors through RunActor.run with arguments naming input values, output ports and
 * parameters, and checks what each port received. It covers the routing of files by category and
 * count, the joining of sets with stripped purposes, and the running, failing and stopping of IDL
 * scripts. The helpers build the JSON of files and sets and pull the file names back out, so
 * expected outputs read as short strings.
 */
package org.renvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import host.RunActor;
import ptolemy.data.expr.Parameter;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;

public class ActorsTest {

	static String file(String name, String category, String... purposes) {
		return new JSONObject().put("name", name).put("category", category).put("purposes", purposes).toString();
	}

	/**
	 * Every set built here is named night1; the files are joined into its array in the order
	 * given.
	 */
	static String set(String... files) {
		return "{\"datasetName\": \"night1\", \"files\": [" + String.join(",", files) + "]}";
	}

	// the names of the files in each set sent on the port
	static String names(List<String> sets) {
		StringBuilder names = new StringBuilder();
		for (String set : sets)
			for (Object f : new JSONObject(set).getJSONArray("files"))
				names.append(((JSONObject) f).getString("name")).append(' ');
		return names.toString().trim();
	}

	/**
	 * Passes only when the run throws IllegalActionException with the message in it; fail throws
	 * an AssertionError, which this catch does not take, so a run that returns still fails the
	 * test.
	 */
	static void assertFails(String message, String... args) throws Exception {
		try {
			RunActor.run(args);
			fail("no error");
		} catch (IllegalActionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void fitsRouterSendsEachFileToThePortsOfItsCategory() throws Exception {
		String dataset = "{\"datasetName\": \"night1\", \"name\": \"night1\", \"rawFiles\": [" + file("s1", "SCIENCE")
				+ "], \"actions\": [{\"name\": \"flat\", \"rawFiles\": [" + file("f1", "FLAT", "night1/flat") + ","
				+ file("b1", "BIAS", "night1/flat/bias") + "], \"actions\": [{\"name\": \"bias\", \"rawFiles\": ["
				+ file("b1", "BIAS", "night1/bias") + "," + file("d1", "DARK") + "]}]}]}";
		// Expected: calib gets the flat action's f1 and b1, BIAS gets b1 once, and SCIENCE s1 and
		// DARK d1, which no config names, go to sof rejected.
		Map<String, List<String>> out = RunActor.run("org.renvivel.FitsRouter", "in:in=" + dataset, "out:calib",
				"out:BIAS", "calib_config=\"BIAS, FLAT\"");
		assertEquals("f1 b1", names(out.get("calib")));
		assertEquals("b1", names(out.get("BIAS")));
		assertEquals("s1 d1", names(out.get("sof rejected")));
		// the two b1 entries are merged by name
		assertEquals("[\"night1/flat/bias\",\"night1/bias\"]", new JSONObject(out.get("BIAS").get(0))
				.getJSONArray("files").getJSONObject(0).getJSONArray("purposes").toString());
	}

	@Test
	public void fitsRouterHoldsTheLimitsAndFailsOnOtherInput() throws Exception {
		String input = "in:in=" + set(file("s1", "SCIENCE"), file("s2", "SCIENCE"), file("s3", "SCIENCE"), file("b1", "BIAS"));
		// With four files and a maximum of two, s1 and s2 reach science; s3, over the limit, and
		// the unrouted b1 are expected in sof rejected as b1 s3.
		Map<String, List<String>> out = RunActor.run("org.renvivel.FitsRouter", input, "out:science",
				"science_config=SCIENCE", "science_max_number=2");
		assertEquals("s1 s2", names(out.get("science")));
		assertEquals("b1 s3", names(out.get("sof rejected")));

		// No input file is FLAT, so calib gets zero files, below its minimum of one.
		assertFails("Too few files on port calib", "org.renvivel.FitsRouter", input, "out:calib", "out:science",
				"science_config=SCIENCE", "calib_config=FLAT", "calib_min_number=1");
		assertFails("Cannot convert input to neither SoF nor Dataset", "org.renvivel.FitsRouter", "in:in=[]");
	}

	@Test
	public void modifyPurposeJoinsTheSetsAndStripsThePurposes() throws Exception {
		Map<String, List<String>> out = RunActor.run("org.renvivel.ModifyPurpose",
				"in:sof in=" + set(file("s1", "SCIENCE", "night1"), file("b1", "BIAS", "night1/flat/bias")),
				"in:sof in=" + set(file("b1", "BIAS", "night1/science/bias")));
		// Both inputs come out as one set: b1 from each is merged by name, leaving s1 and b1;
		// STRIP turns night1/flat/bias into night1/flat and night1/science/bias into
		// night1/science, and leaves night1 as it is.
		assertEquals(1, out.get("sof out").size());
		JSONArray files = new JSONObject(out.get("sof out").get(0)).getJSONArray("files");
		assertEquals(2, files.length());
		assertEquals("[\"night1\"]", files.getJSONObject(0).getJSONArray("purposes").toString());
		assertEquals("[\"night1/flat\",\"night1/science\"]", files.getJSONObject(1).getJSONArray("purposes").toString());
	}

	static File script(String text) throws Exception {
		File script = File.createTempFile("script", ".pro");
		Files.write(script.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return script;
	}

	@Test
	public void idlActorRunsTheScriptOnItsInputs() throws Exception {
		Map<String, List<String>> out = RunActor.run("org.renvivel.IDLActor", "IDL script=examples/double.pro",
				"in:x=3", "out:result");
		// The regex drops a dot and the zeros after it, so 6 and 6.0 both read as [6].
		assertEquals("[6]", out.get("result").toString().replaceAll("\\.0*", ""));
		assertEquals("[doubling 3\n]", out.get("stdout").toString());
	}

	@Test
	public void idlActorFailsOnScriptErrors() throws Exception {
		assertFails("Variable is undefined: Y", "org.renvivel.IDLActor",
				"IDL script=" + script("print, y").getPath(), "out:result");
		// These are the words that IDLExecuter.setScript puts at the start of its message when a
		// script can't be read.
		assertFails("Cannot read IDL script", "org.renvivel.IDLActor", "IDL script=no/such/script.pro");
	}

	@Test(timeout = 20000)
	public void idlActorStopEndsTheScript() throws Exception {
		final IDLActor actor = new IDLActor(new CompositeEntity(), "idl");
		((Parameter) actor.getAttribute("IDL script")).setExpression(script("wait, 60").getPath());
		// The script waits 60 seconds; stop comes after 2 seconds, and fire must throw within 15
		// seconds, well under the 20-second timeout that ends a hung test.
		actor.initialize();
		new Thread(() -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			actor.stop();
		}).start();
		long start = System.currentTimeMillis();
		try {
			actor.fire();
			fail("no error");
		} catch (IllegalActionException e) {
			assertTrue(System.currentTimeMillis() - start < 15000);
		}
	}
}
