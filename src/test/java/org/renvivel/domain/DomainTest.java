/*
 * Checks the domain classes through their JSON and XML forms: merging files by name, telling sets,
 * datasets and lists apart, stripping purposes, copying a tree without touching the original, and
 * reading completeness and messages across nested actions. Most tests read DATASET, a three-level
 * tree of n1, flat and bias with one raw file at each level (a, b, c) and an incomplete bias
 * action.
 */
package org.renvivel.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.renvivel.util.JSONTools;
import org.renvivel.util.Util;

public class DomainTest {

	static final String DATASET = "{\"datasetName\": \"n1\", \"name\": \"n1\", \"complete\": true, \"messages\": [\"m1\"],"
			+ " \"rawFiles\": [{\"name\": \"a\"}], \"actions\": [{\"name\": \"flat\", \"rawFiles\": [{\"name\": \"b\"}],"
			+ " \"actions\": [{\"name\": \"bias\", \"complete\": false, \"messages\": [\"m2\"], \"rawFiles\": [{\"name\": \"c\"}]}]}]}";

	static FitsFile file(String name, String... purposes) {
		return new FitsFile(new JSONObject().put("name", name).put("purposes", Arrays.asList(purposes)));
	}

	@Test
	public void associationInformationRoundTripsThroughXML() throws Exception {
		AssociationInformation inner = new AssociationInformation();
		inner.setCategory("BIAS");
		inner.setComplete(false);
		inner.getInputFiles().put("b.fits", "BIAS");
		inner.getInputFiles().put("a.fits", "FLAT");
		inner.addMessage("only one bias");
		AssociationInformation outer = new AssociationInformation();
		outer.setCategory("SCIENCE");
		outer.setAuxiliary(true);
		outer.getInputFiles().put("a.fits", "SCIENCE");
		outer.getAssociations().add(inner);

		AssociationInformation read = AssociationInformation.fromXML(outer.toXML(true));
		assertEquals(outer, read);
		assertTrue(read.isAuxiliary());
		// The expected map gives a.fits the inner association's FLAT, not the outer SCIENCE.
		assertEquals("{a.fits=FLAT, b.fits=BIAS}", read.getAllFiles().toString());
	}

	@Test
	public void addFileCheckPurposeMergesFilesOfOneName() {
		SetOfFiles sof = new SetOfFiles("n1");
		sof.addFileCheckPurpose(file("a", "n1/flat"));
		sof.addFileCheckPurpose(file("b", "n1"));
		sof.addFileCheckPurpose(file("a", "n1/flat", "n1/science"));
		assertEquals(2, sof.size());
		// The third call finds a, keeps n1/flat once and adds n1/science, so only a and b remain.
		assertEquals(Arrays.asList("n1/flat", "n1/science"), sof.get(0).getPurposes());
	}

	@Test
	public void fromJSONTellsSetsDatasetsAndListsApart() throws Exception {
		assertTrue(JSONTools.fromJSON("{\"datasetName\": \"n1\", \"files\": []}") instanceof SetOfFiles);
		Dataset dataset = (Dataset) JSONTools.fromJSON(DATASET);
		assertEquals("n1/flat/bias", dataset.getActions().get(0).getActions().get(0).getActionTree());
		assertEquals("n1", ((Dataset) ((List<?>) JSONTools.fromJSON("[" + DATASET + "]")).get(0)).getDatasetName());
		// None of these is an object with files or actions, so each must throw; fail's
		// AssertionError is not an Exception, so it escapes this catch.
		for (String text : new String[] { "{\"name\": \"x\"}", "\"text\"", "not json" })
			try {
				JSONTools.fromJSON(text);
				fail(text);
			} catch (Exception e) {
			}
	}

	@Test
	public void stripDropsTheLastActionOfEachPurpose() {
		// n1/flat/bias and n1/flat/dark both strip to n1/flat, kept once; n1 has no slash and
		// stays.
		assertEquals(Arrays.asList("n1/flat", "n1"),
				Util.updatePurpose("STRIP", Arrays.asList("n1/flat/bias", "n1/flat/dark", "n1")));
		try {
			// No PurposeMode is named KEEP, so valueOf throws.
			Util.updatePurpose("KEEP", Arrays.asList("n1"));
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void aPrunedCopyLeavesTheDatasetAlone() throws Exception {
		Dataset dataset = (Dataset) JSONTools.fromJSON(DATASET);
		Dataset copy = new Dataset(dataset);
		// The copy's lists are new, so clearing them leaves the original with a, b and c while the
		// copy keeps a and b; index 1 is b, the same FitsFile object in both.
		copy.getActions().get(0).getActions().get(0).getRawFiles().clear();
		copy.getActions().get(0).getActions().clear();
		assertEquals(3, dataset.getAllFiles().size());
		assertEquals(2, copy.getAllFiles().size());
		assertTrue(copy.getAllFiles().get(1) == dataset.getAllFiles().get(1));
		assertEquals("n1", copy.getDatasetName());
		assertNotEquals(dataset.toFormattedString(true), copy.toFormattedString(true));
	}

	@Test
	public void completenessAndMessagesCoverTheTree() throws Exception {
		Dataset dataset = (Dataset) JSONTools.fromJSON(DATASET);
		assertTrue(dataset.isComplete());
		// The top action is complete, but the bias action two levels down is not.
		assertFalse(dataset.isCompleteDeep());
		// flat has no messages of its own, so its list is only the bias action's m2.
		assertEquals(Arrays.asList("m2"), dataset.getActions().get(0).getAllMessages());
		assertEquals(Arrays.asList("m1", "m2"), dataset.getAllMessages());
	}
}
