/*
 * One key and value pair taken from a parsed string section.
 */
package strings;

public class StringEntry {

    public String key;
    public String value;

    public StringEntry(String key, String value){
        this.key = key;
        this.value = value;
    }


}
