/*
 * Stand-in helper shared by the printer stand-ins in stubs/sdk (Newland, SUNMI woyou, i9100, Landi,
 * Syt terminal): it turns printed text into the lines a run reads back. Not part of any real SDK.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrintedLines {

    public static List<String> newList() {
        return Collections.synchronizedList(new ArrayList<String>());
    }

    /** Adds text line by line: "\r" dropped, one trailing "\n" ends the last line, blank lines kept. */
    public static void add(List<String> list, String text) {
        String s = text.replace("\r", "");
        if (s.endsWith("\n")) {
            s = s.substring(0, s.length() - 1);
        }
        Collections.addAll(list, s.split("\n", -1));
    }
}
