/*
 * Checked exception with no state of its own, raised by the credential code.
 */
package app.crypto.core;

public class TokenException extends Exception {

	private static final long serialVersionUID = -3674369931482530812L;

}
