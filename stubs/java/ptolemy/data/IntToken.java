/* Stand-in for the Ptolemy II workflow host: a token holding a value of type int. */
package ptolemy.data;

public class IntToken extends Token {

	private final int value;

	public IntToken(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
