/*
 * Named group of string entries parsed from one file for one language. Its name, file and lang
 * start empty, and entries starts as an empty list.
 */
package strings;

import java.util.ArrayList;
import java.util.List;

public class StringSection {

    public String name;
    public String file;
    public String lang;

    public List<StringEntry> entries;


    public StringSection(){
        this.name = "";
        this.file = "";
        this.lang = "";

        entries = new ArrayList<StringEntry>();
    }
}
