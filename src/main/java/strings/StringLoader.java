/*
 * Parses translation text into a shared static list of sections. Each trimmed line "[name]" starts
 * a new section tagged with the given language and file, and "key|$~$|value" adds an entry to the
 * latest section. Other lines, and entries before any section, are skipped. format turns escape
 * codes into characters before applying String.format.
 */
package strings;

import java.util.ArrayList;

public class StringLoader {
    /**
     * Grows with every parse call and is not cleared in this class, so sections from several files
     * and languages accumulate.
     */
    public static ArrayList<StringSection> sections;

    static {
        sections = new ArrayList<>();
    }

    public static void parse(String text, String lang, String file) {
        // Windows line ends are normalised first so splitting on "\n" also handles them.
        for (String s : text.replace("\r\n", "\n").split("\n")) {
            String key;
            String value;
            s = s.trim();
            if (!s.equals("")) {
                String s2 = "";
                int i = s.indexOf("|$~$|");
                if (i != -1) {
                    // Escaped "\n" sequences become real newlines, and i + 5 skips the
                    // five-character separator. For example, "OK |$~$| Okay" gives key "OK" and
                    // value "Okay".
                    s2 = s.substring(0, i).trim().replace("\\n", "\n");
                    i = i + 5;
                    String substring = s.substring(i).trim().replace("\\n", "\n");
                    key = s2;
                    value = substring;
                    // i is reused as a case code: 2 adds an entry, 1 starts a section and 0
                    // ignores the line.
                    i = 2;
                } else if (s.startsWith("[") && s.endsWith("]")) {
                    i = 1;
                    key = s2;
                    value = s2;
                    // For example, "[Main]" yields section name "Main".
                    s2 = s.substring(1, s.length() - 1);
                } else {
                    key = s2;
                    value = key;
                    i = 0;
                    s2 = key;
                }
                switch (i) {
                    case 0:
                        // nothing
                        break;
                    case 1:
                        StringSection stringSection = new StringSection();
                        stringSection.lang = lang;
                        stringSection.file = file;
                        stringSection.name = s2;
                        sections.add(stringSection);
                        break;
                    case 2:
                        StringEntry stringEntry = new StringEntry(key, value);
                        // An entry with no preceding section is dropped.
                        if (sections.size() > 0) {
                            sections.get(sections.size() - 1).entries.add(stringEntry);
                            break;
                        }
                }
            }
        }
    }

    public static String format(String text, Object... args) {
        // "/s" becomes a space, "/e" becomes "=", "/1", "/2" and "/3" are removed, then "/#"
        // becomes "/". For example, format("a/sb/e%d", 5) gives "a b=5", while "/#s" ends as "/s"
        // because "/#" is handled last.
        return String.format((text = text.replace("/s", " ").replace("/e", "=").replace("/1", "").replace("/2", "")).replace("/3", "").replace("/#", "/"), args);
    }
}
