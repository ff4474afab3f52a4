package org.renvivel.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.renvivel.domain.FitsFile;
import org.renvivel.domain.SetOfFiles;

import ptolemy.actor.IOPort;
import ptolemy.data.StringToken;
import ptolemy.data.expr.FileParameter;
import ptolemy.data.expr.Parameter;
import ptolemy.kernel.util.IllegalActionException;

/**
 * Helpers shared by the actors and the script executers.
 */
public class Util {

	/** The parameter's expression, trimmed, without surrounding double quotes. */
	public static String stripStringParameter(Parameter parameter) {
		String value = parameter.getExpression().trim();
		// The length check keeps a lone '"' from calling substring(1, 0). Only one outer pair is
		// removed, and '""' gives "".
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
			value = value.substring(1, value.length() - 1);
		return value;
	}

	/** The file that the parameter names. */
	public static String getFilename(FileParameter parameter) {
		return stripStringParameter(parameter);
	}

	/** Rewrites each purpose by the named PurposeMode, without repeats. */
	public static List<String> updatePurpose(String purposeMode, List<String> purposes) {
		// Surrounding spaces are allowed. An unknown name, such as KEEP, throws
		// IllegalArgumentException from valueOf.
		PurposeMode mode = PurposeMode.valueOf(purposeMode.trim());
		List<String> updated = new ArrayList<String>();
		for (String purpose : purposes) {
			String update = mode.update(purpose);
			// Repeats are checked after the update: n1/flat/bias and n1/flat/dark both give
			// n1/flat, kept once in first-seen order.
			if (!updated.contains(update))
				updated.add(update);
		}
		return updated;
	}

	/**
	 * Reads the set of files waiting on each channel of the port and adds its files to sof (a new
	 * set named after the first input's dataset when null) with addFileCheckPurpose. The value of
	 * the entry is the number of inputs read.
	 */
	public static Map.Entry<SetOfFiles, Integer> concatenateSofs(IOPort port, SetOfFiles sof)
			throws IllegalActionException {
		// Takes one token from each channel, in channel order.
		for (int i = 0; i < port.getWidth(); i++) {
			String text = ((StringToken) port.get(i)).stringValue();
			SetOfFiles input;
			try {
				// A dataset or list also fails the cast inside this try, and is reported the same
				// way.
				input = (SetOfFiles) JSONTools.fromJSON(text);
			} catch (Exception e) {
				throw new IllegalActionException("Cannot convert input to SoF: " + e.getMessage());
			}
			if (sof == null)
				sof = new SetOfFiles(input.getDatasetName());
			for (FitsFile f : input.getFiles())
				sof.addFileCheckPurpose(f);
		}
		// The count is the port width, since every channel was read.
		return new AbstractMap.SimpleEntry<SetOfFiles, Integer>(sof, port.getWidth());
	}

	/** The date as yyyy-MM-dd'T'HH:mm:ss.SSS, so that names made from it sort by time. */
	public static String formatDate(Date date) {
		// A new formatter per call, as SimpleDateFormat is not thread-safe. Fields are zero-padded
		// from year down to millisecond in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(date);
	}

	public static void createDir(String dirname) throws ReflexException {
		try {
			// Creates missing parents and passes when the directory exists; fails when a plain
			// file has that name.
			FileUtils.forceMkdir(new File(dirname));
		} catch (IOException e) {
			throw new ReflexException(e.getMessage());
		}
	}

	/** Makes link a symbolic link to the directory target, replacing an older link of that name. */
	public static void createLinkToDir(File target, File link) throws ReflexException {
		try {
			// Removes an old link, not its target. A real non-empty directory of that name makes
			// this throw.
			Files.deleteIfExists(link.toPath());
			// The absolute target keeps the link valid wherever it sits.
			Files.createSymbolicLink(link.toPath(), target.getAbsoluteFile().toPath());
		} catch (IOException e) {
			throw new ReflexException(e.getMessage());
		}
	}
}
