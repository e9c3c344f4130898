/*
 * Checked exception that carries only a message string.
 */
package exceptions;

public class InvalidDataException extends Exception{

	public InvalidDataException(String message){
		super(message);
	}



}
