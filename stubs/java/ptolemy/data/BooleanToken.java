/* Stand-in for the Ptolemy II workflow host: a token holding a value of type boolean. */
package ptolemy.data;

public class BooleanToken extends Token {

	private final boolean value;

	public BooleanToken(boolean value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
