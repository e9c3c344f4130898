/*
 * Checked exception that carries only a message string.
 */
package exceptions;

public class MissingResourceException extends Exception{

	public MissingResourceException(String message){
		super(message);
	}
}
