// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Splits a string at a delimiter, leaving out empty tokens.
package com.mathworks.toolbox.cmlinkutils.string;

import java.util.ArrayList;
import java.util.List;

public class Tokenizer {
    private final String fText;

    public Tokenizer(String text) {
        fText = text == null ? "" : text;
    }

    public List<String> tokenize(char delimiter) {
        List<String> tokens = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i <= fText.length(); i++) {
            if (i == fText.length() || fText.charAt(i) == delimiter) {
                if (i > start) {
                    tokens.add(fText.substring(start, i));
                }
                start = i + 1;
            }
        }
        return tokens;
    }
}
