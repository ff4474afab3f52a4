/* Stand-in for the Ptolemy II workflow host: a value sent from port to port. */
package ptolemy.data;

public class Token {
}
