/*
 * Stand-in for the Ptolemy II workflow host, which no registry serves: only what the actors and the
 * host example call. A named object holds its attributes and ports by name.
 */
package ptolemy.kernel.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NamedObj {

	private final String name;
	private final Map<String, NamedObj> attributes = new LinkedHashMap<String, NamedObj>();
	private final Map<String, NamedObj> ports = new LinkedHashMap<String, NamedObj>();

	public NamedObj(String name) {
		this.name = name;
	}

	/** Makes an attribute (isPort false) or a port of the container. */
	protected NamedObj(NamedObj container, String name, boolean isPort) throws NameDuplicationException {
		this(name);
		Map<String, NamedObj> contents = isPort ? container.ports : container.attributes;
		if (contents.containsKey(name))
			throw new NameDuplicationException(container, name);
		contents.put(name, this);
	}

	public String getName() {
		return name;
	}

	public NamedObj getAttribute(String name) {
		// Unlike Ptolemy II, a dotted name does not reach a nested attribute here.
		return attributes.get(name);
	}

	public NamedObj getPort(String name) {
		return ports.get(name);
	}

	/** The ports in creation order. */
	public List<NamedObj> portList() {
		return new ArrayList<NamedObj>(ports.values());
	}

	/** The attributes, then the ports. */
	public Iterator<NamedObj> containedObjectsIterator() {
		List<NamedObj> contained = new ArrayList<NamedObj>(attributes.values());
		contained.addAll(ports.values());
		return contained.iterator();
	}
}
