/* Stand-in for the Ptolemy II workflow host: a token holding text. */
package ptolemy.data;

public class StringToken extends Token {

	private final String value;

	public StringToken(String value) {
		this.value = value;
	}

	public String stringValue() {
		return value;
	}

	@Override
	public String toString() {
		// Gives the bare text here. Ptolemy II puts it in quotes.
		return String.valueOf(value);
	}
}
