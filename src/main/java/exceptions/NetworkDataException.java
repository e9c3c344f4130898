/*
 * Checked exception that carries only a message string.
 */
package exceptions;

public class NetworkDataException extends Exception{
	public NetworkDataException(String message){
		super(message);
	}
}
