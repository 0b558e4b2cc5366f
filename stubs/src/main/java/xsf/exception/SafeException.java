// Stand-in for the maker's xsf library (not served by any registry): the error of tampered or undecryptable form parameters.
package xsf.exception;

public class SafeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SafeException(String message) {
		super(message);
	}
}
