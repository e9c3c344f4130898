/*
 * Checked exception that carries only a message string.
 */
package exceptions;

public class StringParseException extends Exception{
	public StringParseException(String message){
		super(message);
	}
}
