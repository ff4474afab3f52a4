/* Stand-in for the Ptolemy II workflow host: the types of tokens, which are not checked. */
package ptolemy.data.type;

public class BaseType {

	public static final BaseType STRING = new BaseType();
	public static final BaseType INT = new BaseType();
}
