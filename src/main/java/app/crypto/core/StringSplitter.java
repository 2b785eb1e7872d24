/*
 * Splits text at each match of a literal separator by repeated indexOf, then adds the remainder
 * after the last match.
 */
package app.crypto.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text on a literal separator, keeping empty fields.
 */
public class StringSplitter {

    private StringSplitter() {
    }

    public static List<String> split( String text, String separator ) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        // For "a,,b" and "," the loop adds "a" and "", then the last add appends "b"; an empty
        // text yields [""].
        while ( ( index = text.indexOf( separator, start ) ) >= 0 ) {
            parts.add( text.substring( start, index ) );
            start = index + separator.length();
        }
        parts.add( text.substring( start ) );
        return parts;
    }
}
