/*
 * Stand-in for the Ptolemy II workflow host: a parameter holds an expression, kept as text; choices,
 * visibility and type are not enforced.
 */
package ptolemy.data.expr;

import ptolemy.data.Token;
import ptolemy.data.type.BaseType;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.NamedObj;
import ptolemy.kernel.util.Settable;

public class Parameter extends NamedObj {

	private String expression = "";

	public Parameter(NamedObj container, String name) throws IllegalActionException, NameDuplicationException {
		super(container, name, false);
	}

	public Parameter(NamedObj container, String name, Token token)
			throws IllegalActionException, NameDuplicationException {
		this(container, name);
		setToken(token);
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setToken(Token token) throws IllegalActionException {
		expression = token.toString();
	}

	public void addChoice(String choice) {
	}

	public void setVisibility(Settable.Visibility visibility) {
	}

	public void setTypeEquals(BaseType type) {
	}
}
