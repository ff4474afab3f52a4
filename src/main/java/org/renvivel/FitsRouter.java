/*
 * Routes the FITS files of one incoming set of files or dataset to output ports by matching each
 * file's category against regular expressions, and sends unmatched or surplus files to a catch-all
 * port. preinitialize gathers every output port except the rejected one and builds the map from
 * port to expressions, which fire then reads, so preinitialize must run before any firing. fire
 * parses the JSON input, distributes the files, enforces per-port minimum and maximum counts, and
 * broadcasts one JSON set of files per port plus the rejected set.
 */
package org.renvivel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.domain.Dataset;
import org.renvivel.domain.FitsFile;
import org.renvivel.domain.SetOfFiles;
import org.renvivel.util.JSONTools;
import org.renvivel.util.Util;

import ptolemy.actor.IOPort;
import ptolemy.actor.TypedAtomicActor;
import ptolemy.actor.TypedIOPort;
import ptolemy.actor.process.TerminateProcessException;
import ptolemy.data.BooleanToken;
import ptolemy.data.IntToken;
import ptolemy.data.StringToken;
import ptolemy.data.expr.Parameter;
import ptolemy.data.type.BaseType;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.Settable;

public class FitsRouter extends TypedAtomicActor {

	private static final long serialVersionUID = -880546985796686687L;
	static final Logger logger = Logger.getLogger (FitsRouter.class);

	// the incoming set of files
	private TypedIOPort d_in = new TypedIOPort(this, "in", true, false);
	/**
	 * Fixed at 1 and not editable, so each firing consumes exactly one token from the input.
	 */
	private Parameter d_in_tokenConsumptionRate;

	// catch-all output port
	private TypedIOPort d_rejected = new TypedIOPort(this, "sof rejected", false, true);

	// list of output ports
	List<IOPort> ports;

	// maps output ports to their mapped expression
	private Map<IOPort, List<String>> portsMapping;

	public FitsRouter(CompositeEntity container, String name)
			throws IllegalActionException, NameDuplicationException {
		super(container, name);
		d_in.setTypeEquals(BaseType.STRING);

		d_rejected.setMultiport(true);
		d_rejected.setTypeEquals(BaseType.STRING);
		// Multiport with default width 1; the broadcast in fire reaches every receiver connected
		// to it.
		d_rejected.setDefaultWidth(1);

		new Parameter(d_in, "_showName", new BooleanToken(true));
		new Parameter(d_rejected, "_showName", new BooleanToken(true));

		d_in_tokenConsumptionRate = new Parameter(d_in, "tokenConsumptionRate");
		d_in_tokenConsumptionRate.setVisibility(Settable.NOT_EDITABLE);
		d_in_tokenConsumptionRate.setTypeEquals(BaseType.INT);
		d_in_tokenConsumptionRate.setToken(new IntToken(1));
	}

	@Override
	public void fire() throws IllegalActionException {

		logger.debug("<<");

		Collection<FitsFile> iFiles = null;
		String datasetName = null;
		try {
			// With no token on channel 0 the firing ends without sending anything on any port.
			if (!d_in.hasToken(0))
				return;
			String xml = ((StringToken) d_in.get(0)).stringValue();
			// The input is tried first as a set of files and, if that parse or cast fails, as a
			// dataset whose getAllFiles supplies the files; if both fail the firing ends with an
			// exception.
			try {
				// check if the input is a set-of-files ..
				SetOfFiles sof = (SetOfFiles) JSONTools.fromJSON(xml);
				iFiles = sof.getFiles();
				datasetName = sof.getDatasetName();
			} catch (Exception e) {
				try {
					// ... otherwise, check if the input is a dataset
					Dataset ds = (Dataset) JSONTools.fromJSON(xml);
					iFiles = ds.getAllFiles();
					datasetName = ds.getDatasetName();
				} catch (Exception e1) {
					throw new IllegalActionException("Cannot convert input to neither SoF nor Dataset");
				}
			}
		} catch (TerminateProcessException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalActionException(this, e, e.getMessage());
		}

		// Every output port gets a set of files even when no file matches, so each port still
		// emits a set, possibly empty.
		Map<IOPort, SetOfFiles> sofs = new HashMap<IOPort, SetOfFiles>();
		for (IOPort port : ports)
			sofs.put(port, new SetOfFiles(datasetName));
		SetOfFiles rejectedFiles = new SetOfFiles(datasetName);
		for (FitsFile file : iFiles) {
			String cat = file.getCategory();
			boolean rejected = true;
			// The break leaves only the expression loop of the current port, so a file whose
			// category matches several ports is added to each of them. It is rejected only when no
			// expression of any port matches. String.matches needs the whole category to match, so
			// the expression BIAS does not match the category MASTER_BIAS.
			for (IOPort port : ports)
				for (String exp : portsMapping.get(port))
					if (cat.matches(exp)) {
						sofs.get(port).addFileCheckPurpose(file);
						rejected = false;
						break;
					}
			if (rejected)
				rejectedFiles.addFileCheckPurpose(file);
		}
		for (IOPort port : ports) {
			// number of "good" files has to be >= min_number
			Integer min = 0;
			Parameter minNr = (Parameter) getAttribute(port.getName() + "_min_number");
			if (minNr != null)
				try {
					min = Math.max(0, Integer.valueOf(minNr.getExpression()));
				} catch (NumberFormatException e) {
					throw new IllegalActionException(minNr.getName() + " cannot be converted to an integer");
				}
			// number of "good" files has to be <= max_number
			Integer max = Integer.MAX_VALUE;
			Parameter maxNr = (Parameter) getAttribute(port.getName() + "_max_number");
			if (maxNr != null)
				try {
					max = Math.max(0, Integer.valueOf(maxNr.getExpression()));
				} catch (NumberFormatException e) {
					throw new IllegalActionException(maxNr.getName() + " cannot be converted to an integer");
				}
			if (max < min)
				throw new IllegalActionException(maxNr.getName() + " is smaller than " + minNr.getName());
			List<FitsFile> files = sofs.get(port).getFiles();
			// Too few files aborts the firing before anything is broadcast on any port.
			if (files.size() < min)
				throw new IllegalActionException("Too few files on port " + port.getName() + ": expecting at least "
						+ minNr.getExpression() + ", got " + files.size());
			// Surplus files are cut in list order: with max 3 and 5 matched files, the first 3
			// stay on the port and the last 2 are appended to the rejected set, so the rejected
			// port also carries overflow files.
			if (files.size() > max) {
				logger.warn("Too many files on port " + port.getName() + ": expecting at most " + max + ", got "
						+ files.size());
				logger.warn("Keeping only the first " + max + " files");
				// keep only the first max files, and move rest of files to rejected ones
				sofs.put(port,
						new SetOfFiles(datasetName, new ArrayList<FitsFile>(files.subList(0, max))));
				rejectedFiles.getFiles().addAll(new ArrayList<FitsFile>(files.subList(max, files.size())));
			}
		}

		try {
			// Each routed port receives its set before the rejected port does, serialized as JSON
			// indented by 2 spaces.
			for (IOPort port : ports)
				port.broadcast(new StringToken(sofs.get(port).toJSON().toString(2)));
			d_rejected.broadcast(new StringToken(rejectedFiles.toJSON().toString(2)));
		} catch (Exception e) {
			throw new IllegalActionException(e.getMessage());
		}

		logger.debug(">>");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void preinitialize() throws IllegalActionException {
		super.preinitialize();
		// ports is rebuilt on every preinitialize, so output ports added or removed since the last
		// run are picked up.
		ports = new ArrayList<IOPort>();
		for (Iterator<?> it = containedObjectsIterator(); it.hasNext();)
			try {
				TypedIOPort port = (TypedIOPort) it.next();
				// The catch-all port is told apart from the routed ports by its name.
				if (port.isOutput() && !port.getName().equals(d_rejected.getName())) {
					try {
						new Parameter(port, "_showName", new BooleanToken(true));
					} catch (Exception e) {
						// port already has the _showName parameter; do nothing
					}
					port.setTypeEquals(BaseType.STRING);
					ports.add(port);
				}
			} catch (ClassCastException e) {
				// not a port; do nothing
			}
		portsMapping = new HashMap<IOPort, List<String>>();
		for (IOPort port : ports) {
			Parameter param = (Parameter) getAttribute(port.getName() + "_config");
			List<String> types = new ArrayList<String>();
			// Without a <port>_config parameter the port's own name is its only expression;
			// otherwise the stripped parameter value is split at each comma or space, so BIAS,DARK
			// yields the two expressions BIAS and DARK.
			if (param == null)
				types.add(port.getName());
			else
				types = Arrays.asList(Util.stripStringParameter(param).split("[, ]"));
			portsMapping.put(port, types);
		}
	}
}
