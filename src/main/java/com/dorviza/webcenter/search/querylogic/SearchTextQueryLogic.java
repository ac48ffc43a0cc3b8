/*
 * Escapes the syntax characters in user text, so the text reads literally in a Lucene query except
 * for the operators and wildcards the caller keeps.
 */
package com.dorviza.webcenter.search.querylogic;

/**
 * Turns text typed by a user into text of the classic Lucene query syntax.
 */
public class SearchTextQueryLogic {

    /**
     * These are escaped on every call; spaces are escaped only when passed as extras.
     */
    private static final String ALWAYS_ESCAPED = "+-!{}[]^~:/";

    /**
     * Puts a backslash before each character of the query syntax; a character that a backslash
     * already escapes stays as it is.
     *
     * @param extraCharsToEscape further characters to escape, such as " "
     * @param escapeWildcards whether * and ? are escaped too (else they stay wildcards)
     * @param keepOperators whether ( ) " & | stay operators (else they are escaped too)
     */
    public static String escapeAdvancedCharacters(String text, String[] extraCharsToEscape, boolean escapeWildcards, boolean keepOperators) {
        // The set is built for each call, and each character of each extra string counts on its
        // own. With escapeWildcards false and keepOperators true, "a+b*" becomes "a\+b*".
        String special = ALWAYS_ESCAPED + String.join("", extraCharsToEscape) + (escapeWildcards ? "*?" : "") + (keepOperators ? "" : "()\"&|");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash and the following character are copied unchanged, so "a\+b" stays "a\+b"
            // and the pair is never escaped twice.
            if (c == '\\' && i + 1 < text.length()) {
                out.append(c).append(text.charAt(++i));
                continue;
            }
            // Only a backslash at the very end gets here, and it is doubled so the text does not
            // end in an escape. With keepOperators false, "x (y)" gives "x \(y\)".
            if (c == '\\' || special.indexOf(c) >= 0) {
                out.append('\\');
            }
            out.append(c);
        }
        return out.toString();
    }
}
