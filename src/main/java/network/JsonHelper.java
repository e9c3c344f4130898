/*
 * Wraps a JSONObject so lookups return defaults instead of throwing. getBoolean gives false for a
 * missing or unreadable key, and getString gives an empty string.
 */
package network;

import org.json.JSONObject;

public class JsonHelper {

    public JSONObject json;

    public JsonHelper(JSONObject json){
        this.json = json;
    }

    public boolean getBoolean(String key){
        try{
            return this.json.getBoolean(key);
        }catch (Exception ex){
            return false;
        }
    }

    public String getString(String key){
        try{
            String result = this.json.getString(key);
            return result != null ? result : "";
        }catch (Exception ex){
            return "";
        }
    }
}
