/*
 * Holds decoded response text. It is null until a request fills it.
 */
package network;

public class ResponseBody {

    public String body = null;

    public ResponseBody(){}
}
