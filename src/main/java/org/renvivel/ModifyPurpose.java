/*
 * Merges the sets of files arriving on all channels of the input multiport, rewrites each file's
 * purposes according to the selected processing mode, and broadcasts the result as one JSON set of
 * files. The mode is chosen from the PurposeMode values, with STRIP as the default.
 */
package org.renvivel;

import org.apache.log4j.Logger;
import org.renvivel.domain.FitsFile;
import org.renvivel.domain.SetOfFiles;
import org.renvivel.util.PurposeMode;
import org.renvivel.util.Util;

import ptolemy.actor.TypedAtomicActor;
import ptolemy.actor.TypedIOPort;
import ptolemy.data.BooleanToken;
import ptolemy.data.StringToken;
import ptolemy.data.expr.Parameter;
import ptolemy.data.expr.StringParameter;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;

public class ModifyPurpose extends TypedAtomicActor {

	private static final long serialVersionUID = -7645126122386014124L;
	static final Logger logger = Logger.getLogger (ModifyPurpose.class);

	private TypedIOPort d_sofInput = new TypedIOPort(this, "sof in", true, false);
	private TypedIOPort d_sofOutput = new TypedIOPort(this, "sof out", false, true);

	// file purpose processing mode
	private Parameter d_purposeMode;

	public ModifyPurpose(CompositeEntity container, String name)
	throws IllegalActionException, NameDuplicationException {
		super(container, name);

		d_purposeMode = new StringParameter(this, "File Purpose Processing");

		new Parameter(d_sofInput, "_showName", new BooleanToken(true));
		new Parameter(d_sofOutput, "_showName", new BooleanToken(true));
		
		d_sofInput.setMultiport(true);

		// Every PurposeMode value is offered as a choice, and STRIP is preselected.
		for (PurposeMode m : PurposeMode.values())
			d_purposeMode.addChoice(m.toString());
		d_purposeMode.setExpression(PurposeMode.STRIP.toString());
	}

	@Override
	public void fire() throws IllegalActionException {

		// The key of the returned pair is the merged set of files; the pair's value is not used
		// here.
		SetOfFiles sof = Util.concatenateSofs(d_sofInput, null).getKey();
	
		// The mode is read on every firing, so a change takes effect on the next firing.
		String purposeMode = d_purposeMode.getExpression();
	
		for (FitsFile f : sof.getFiles()) {
			// Purposes are replaced on the files in place, so the set serialized below carries the
			// updated purposes.
			f.setPurposes(Util.updatePurpose(purposeMode, f.getPurposes()));
		}
	
		try {
			// Serialized as JSON with a 2-space indent; any failure is rethrown as
			// IllegalActionException.
			d_sofOutput.broadcast(new StringToken(sof.toJSON().toString(2)));
		} catch (Exception e) {
			throw new IllegalActionException(e.getMessage());
		}
	}
}
